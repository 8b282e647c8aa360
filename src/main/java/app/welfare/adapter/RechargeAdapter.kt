/*
 * Lists dividend records, each showing the date, the amount prefixed with "+" and a title taken
 * from ShareMoneyType. For INVITE records whose extInfo JSON holds userPhone, the title is built
 * from the masked phone instead. A divider line is hidden only under the last item. bindItem
 * requires non-null type and date.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.util.CommonUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.DividendModel
import com.quavetia.welfare.network.model.ShareMoneyType
import org.json.JSONObject

class RechargeAdapter(models: MutableList<DividendModel>) :
    HeaderFooterAdapter<DividendModel, RechargeAdapter.RechargeHolder>(models) {
    override fun createItemViewHolder(context: Context): RechargeHolder {
        val itemView = View.inflate(context, R.layout.item_recharge, null)
        return RechargeHolder(itemView)
    }

    override fun bindItem(holder: RechargeHolder, position: Int, model: DividendModel) {
        // The lookup result is nullable; when it is null the title text is set to null.
        val shareMoneyType = ShareMoneyType.getShareMoneyType(model.type!!)
        holder.timeView?.text = CommonUtil.formatMonthDay(model.date!!)
        holder.rechargeView?.text = "+${CommonUtil.formatDouble(model.amount, 4)}"
        if (shareMoneyType == ShareMoneyType.INVITE) {
            // extInfo must parse as a JSON object; the JSONObject constructor throws JSONException
            // otherwise.
            val jsonObject = JSONObject(model.extInfo)
            if (jsonObject.has("userPhone")) {
                // has() guarantees the key exists. The phone needs at least seven characters:
                // "13812345678" becomes "138****5678".
                val phone = jsonObject.optString("userPhone")
                // Mask the middle digits of the invited user's phone number
                holder.titleView?.text =
                    "邀请${phone.replaceRange(3, 7, "****")}现金奖励"
            } else {
                holder.titleView?.text = shareMoneyType?.desc
            }

        } else {
            holder.titleView?.text = shareMoneyType?.desc
        }

        // items is the base adapter's list. Both branches set visibility, so a recycled holder
        // that once showed the last row gets its line back.
        if (position == (items!!.size - 1)) {
            holder.lineView?.visibility = View.GONE
        } else {
            holder.lineView?.visibility = View.VISIBLE
        }
    }

    class RechargeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flowerIcon: ImageView? = itemView.findViewById(R.id.snow_flower)
        val timeView: TextView? = itemView.findViewById(R.id.timeTv)
        val rechargeView: TextView? = itemView.findViewById(R.id.rechargeTv)
        val lineView: View? = itemView.findViewById(R.id.line)
        val titleView: TextView? = itemView.findViewById(R.id.title)

        /**
         * The icon is the same for every row, so it is set once when the holder is created rather
         * than on each bind.
         */
        init {
            flowerIcon?.setImageResource(R.mipmap.divden_icon)
        }
    }
}
