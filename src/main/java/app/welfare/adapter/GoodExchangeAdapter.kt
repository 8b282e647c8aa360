/*
 * Shows exchange-history entries in a RecyclerView, choosing a layout for each entry from its
 * goodsType. getItemType drives both onCreateViewHolder, which builds a ChargeCardHolder or
 * ShareMoneyHolder and hands any other view type to the base class, and bindItem, which casts the
 * holder back using the same type. Charge-card entries parse goodsInfo as a JSON array of
 * number/pwd pairs and add one CardItemView row per card, each with copy buttons. All copy buttons
 * share one ClipboardManager, fetched lazily and kept in a field.
 */
package app.welfare.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.util.CommonUtil
import app.util.LogUtil
import app.util.ToastUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.model.CardHistoryModel
import com.quavetia.welfare.network.model.GoodExchangeModel
import org.json.JSONArray

class GoodExchangeAdapter(items: MutableList<GoodExchangeModel>) : HeaderFooterAdapter<GoodExchangeModel, RecyclerView.ViewHolder>(items) {
    /**
     * View-type codes returned by getItemType and matched in onCreateViewHolder and bindItem; any
     * other code falls through to the base class.
     */
    companion object {
        private const val CHARGE_CARD = 4
        private const val SHARE_MONEY = 5
    }

    /**
     * Null until the first copy, then reused for every later copy.
     */
    private var clipboardManager: ClipboardManager? = null


    /**
     * Always inflates the charge-card layout; onCreateViewHolder calls this only for CHARGE_CARD
     * and builds share-money holders itself.
     */
    override fun createItemViewHolder(context: Context): RecyclerView.ViewHolder {
        val itemView = View.inflate(context, R.layout.item_exchange_history, null)
        return ChargeCardHolder(itemView)
    }

    // Charge cards get their own layout; every other goods type uses the share-money layout
    override fun getItemType(position: Int): Int {
        val type = items?.get(getItemIndex(position))?.goodsType
        // A null item or null goodsType also falls to SHARE_MONEY, because only an exact
        // "chargeCard" match selects CHARGE_CARD.
        return when (type) {
            "chargeCard" -> {
                CHARGE_CARD
            }
            else -> {
                SHARE_MONEY
            }
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, model: GoodExchangeModel) {
        LogUtil.debug("GoodsBuyAdapter", " type : " + getItemType(position))
        // The casts hold only because onCreateViewHolder built the holder from the same
        // getItemType result; a mismatch would throw ClassCastException.
        when (getItemType(position)) {
            CHARGE_CARD -> bindChargeCardHolder(holder as ChargeCardHolder, model)
            SHARE_MONEY -> bindShareMoneyHolder(holder as ShareMoneyHolder, model)
        }
    }

    private fun bindShareMoneyHolder(holder: ShareMoneyHolder, model: GoodExchangeModel) {
        LogUtil.debug("GoodsBuyAdapter", " type1 : " + model.goodsInfo)
        // The title joins name and count, so name Gift with count 2 shows Giftx2; the cost shows
        // xueqiuAmount alone.
        holder.titleTv?.text = model.goodsName + "x" + model.goodsCount
        holder.costTv?.text = (model.xueqiuAmount).toString()
        holder.timeTv?.text = CommonUtil.formatMonthDayTime(model.date!!)
    }

    private fun bindChargeCardHolder(holder: ChargeCardHolder, model: GoodExchangeModel) {
        LogUtil.debug("GoodsBuyAdapter", " type2 : " + model.goodsInfo)
        holder.titleTv?.text = model.goodsName
        // Unlike share-money rows, the cost here is a total: xueqiuAmount 50 times goodsCount 3
        // shows 150.
        holder.costTv?.text = (model.xueqiuAmount!! * model.goodsCount!!).toString()
        holder.timeTv?.text = CommonUtil.formatMonthDayTime(model.date!!)
        // Holders are recycled, so rows from the previous binding must be cleared or card rows
        // would pile up.
        holder.cardLayout?.removeAllViews()
        LogUtil.debug("GoodsBuyAdapter", "info : " + model.goodsInfo)
        // goodsInfo must be JSON array text; the JSONArray constructor throws JSONException
        // otherwise.
        val infoJsonArray = JSONArray(model.goodsInfo)
        LogUtil.debug("GoodsBuyAdapter", "size : " + infoJsonArray.length())
        val cardList = parseCardHistory(infoJsonArray)
        for (i in 0 until cardList.size) {
            val cardItem = CardItemView(holder.itemView.context)
            cardItem.cardTv?.text = App.getInstance()?.getString(R.string.card_num,
                    cardList[i].number)
            cardItem.pswdTv?.text = App.getInstance()?.getString(R.string.card_pswd,
                    cardList[i].pwd)
            // The divider shows only between cards: with 3 cards, the first two show it and the
            // last hides it.
            if (i == cardList.size - 1) {
                cardItem.line?.visibility = View.GONE
            } else {
                cardItem.line?.visibility = View.VISIBLE
            }
            // Row width is screen width minus 30dp, so 1080px at density 3 gives 1080 - 90 =
            // 990px.
            holder.cardLayout?.addView(cardItem, LinearLayout.LayoutParams(
                    App.getInstance()?.resources?.displayMetrics?.widthPixels!! - (CommonUtil.dpToPx(App.getInstance()!!, 30f)), ViewGroup.LayoutParams.WRAP_CONTENT))
            // Each button copies once and then disables itself; rebinding creates fresh rows, so
            // the buttons start enabled again.
            cardItem.copyBtn?.setOnClickListener {
                copyToClipboard(cardList[i].number!!)
                it.isEnabled = false
            }
            cardItem.pswdCopyBtn?.setOnClickListener {
                copyToClipboard(cardList[i].pwd!!)
                it.isEnabled = false
            }
        }
    }

    /**
     * optString yields an empty string for a missing key, so a card without number or pwd still
     * produces a row.
     */
    private fun parseCardHistory(jsonArray: JSONArray): List<CardHistoryModel> {
        val result = mutableListOf<CardHistoryModel>()
        LogUtil.debug("GoodsBuyAdapter", "size2 : " + jsonArray.length())
        for (index in 0 until jsonArray.length()) {
            val model = CardHistoryModel()
            val jsobj = jsonArray.optJSONObject(index)
            model.number = jsobj.optString("number")
            model.pwd = jsobj.optString("pwd")
            result.add(model)
        }
        return result
    }

    /**
     * Copies to the system clipboard and shows a short confirmation toast; the manager is looked
     * up through App once and then cached.
     */
    private fun copyToClipboard(text: String) {
        val clip = ClipData.newPlainText("text", text)
        if (clipboardManager == null) {
            clipboardManager = App.getInstance()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        clipboardManager?.primaryClip = clip
        ToastUtil.instance.showShortToast("复制成功")
    }

    /**
     * Inflates with the application context; view types other than the two codes go to the base
     * class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CHARGE_CARD -> {
                createItemViewHolder(parent.context.applicationContext)
            }
            SHARE_MONEY -> {
                val itemView = View.inflate(parent.context.applicationContext, R.layout.item_share_money, null)
                ShareMoneyHolder(itemView)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }


    class ChargeCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv = itemView.findViewById<TextView>(R.id.itemTitleTv)
        val costTv = itemView.findViewById<TextView>(R.id.costTv)
        val cardLayout = itemView.findViewById<LinearLayout>(R.id.cardLayout)
        val timeTv = itemView.findViewById<TextView>(R.id.timeTv)

    }

    class ShareMoneyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv = itemView.findViewById<TextView>(R.id.itemTitleTv)
        val costTv = itemView.findViewById<TextView>(R.id.costTv)
        val timeTv = itemView.findViewById<TextView>(R.id.timeTv)

    }

    /**
     * Inflates item_card into itself, so this LinearLayout is the card row that
     * bindChargeCardHolder adds to cardLayout.
     */
    class CardItemView(context: Context) : LinearLayout(context) {
        var cardTv: TextView? = null
        var copyBtn: Button? = null
        var pswdTv: TextView? = null
        var pswdCopyBtn: TextView? = null
        var line: View? = null

        init {
            View.inflate(context, R.layout.item_card, this)
            cardTv = this.findViewById(R.id.cardTv)
            copyBtn = this.findViewById(R.id.copyBtn)
            pswdTv = this.findViewById(R.id.pswdTv)
            pswdCopyBtn = this.findViewById(R.id.pswdCopyBtn)
            line = this.findViewById(R.id.line)
        }
    }
}
