/*
 * Binds commission detail rows from a list handed to HeaderFooterAdapter, with one of three styles
 * chosen by model.type. createItemViewHolder inflates item_earnings, and EarningsHolder looks up
 * its six text views once per holder. bindItem then sets a title icon and title text, a friend
 * count, two snow-ball amounts in a shared colour, and two description labels. All drawables and
 * strings come from App.instance; if it is null, the drawable stays null and every text is set to
 * null.
 */
package app.welfare.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.util.CommonUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.model.CommissionDetailModel

/**
 * The constructor only passes models on to HeaderFooterAdapter. This class supplies item creation
 * and per-row binding.
 */
class EarningsAdapter(models: MutableList<CommissionDetailModel>) :
    HeaderFooterAdapter<CommissionDetailModel, EarningsAdapter.EarningsHolder>(models) {
    /**
     * Values of model.type that bindItem recognises. Names and values pair as written:
     * TYPE_FRIEND2 matches "friend1".
     */
    companion object {
        const val TYPE_ALL_EARNINGS = "all"
        const val TYPE_FRIEND = "friend"
        const val TYPE_FRIEND2 = "friend1"
    }

    override fun createItemViewHolder(context: Context): EarningsHolder {
        // Inflating with a null root drops the layout params of item_earnings' root view, so the
        // row takes whatever params RecyclerView assigns.
        val itemView = View.inflate(context, R.layout.item_earnings, null)
        return EarningsHolder(itemView)
    }

    override fun bindItem(holder: EarningsHolder, position: Int, model: CommissionDetailModel) {
        // A type matching none of the three constants, including null, binds nothing. A recycled
        // holder then keeps the texts and colours of the row it last showed.
        when (model.type) {
            TYPE_ALL_EARNINGS -> {
                val drawable = App.instance?.resources?.getDrawable(R.mipmap.snow_ball)
                // setCompoundDrawables draws the drawable at its current bounds, so bounds are set
                // to the intrinsic size first. Without them the icon would have zero size.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                holder.titleView?.setCompoundDrawables(drawable, null, null, null)
                holder.titleView?.text = App.instance?.getString(R.string.earnings)
                holder.personCountView?.text =
                    App.instance?.getString(R.string.friend_count, model.friendCount)
                // Each branch sets the colour on both amount views. Rows of different types can
                // then reuse the same holder without keeping a stale colour.
                val blue = Color.parseColor("#009FE8")
                holder.snowCountView?.setTextColor(blue)
                // A null count is shown as 0.0. It is passed to CommonUtil.formatDouble with 4,
                // and the result fills the today_snow_ball format.
                holder.snowCountView?.text =
                    App.instance?.getString(
                        R.string.today_snow_ball,
                        CommonUtil.formatDouble(model.xueqiuCount ?: 0.0, 4)
                    )
                holder.totalSnowCountView?.setTextColor(blue)
                holder.totalSnowCountView?.text =
                    App.instance?.getString(
                        R.string.today_snow_ball,
                        CommonUtil.formatDouble(model.totalXueqiuCount ?: 0.0, 4)
                    )
                holder.snowBallDescView?.text =
                    App.instance?.getString(R.string.today_earning)
                holder.totalSnowBallDescView?.text =
                    App.instance?.getString(R.string.total_earning)
            }
            // This branch differs from TYPE_FRIEND only in its icon, title string and colour. The
            // count and description strings are the same ones.
            TYPE_FRIEND2 -> {
                val drawable = App.instance?.resources?.getDrawable(R.mipmap.friend2_earnings_icon)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                holder.titleView?.setCompoundDrawables(drawable, null, null, null)
                // percent is a fraction turned into a whole number by truncation: 0.25 gives 25,
                // and 0.159 gives 15.
                holder.titleView?.text =
                    App.instance?.getString(
                        R.string.friend2,
                        (model.percent * 100).toInt()
                    )
                holder.personCountView?.text =
                    App.instance?.getString(R.string.friend1_count, model.friendCount)
                val green = Color.parseColor("#4CBF2A")
                holder.snowCountView?.setTextColor(green)
                holder.snowCountView?.text =
                    App.instance?.getString(
                        R.string.today_snow_ball,
                        CommonUtil.formatDouble(model.xueqiuCount ?: 0.0, 4)
                    )
                holder.totalSnowCountView?.setTextColor(green)
                holder.totalSnowCountView?.text =
                    App.instance?.getString(
                        R.string.today_snow_ball,
                        CommonUtil.formatDouble(model.totalXueqiuCount ?: 0.0, 4)
                    )
                holder.snowBallDescView?.text =
                    App.instance?.getString(R.string.today_earning_con)
                holder.totalSnowBallDescView?.text =
                    App.instance?.getString(R.string.total_earning_con)
            }
            TYPE_FRIEND -> {
                val drawable = App.instance?.resources?.getDrawable(R.mipmap.friend_earnings_icon)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                holder.titleView?.setCompoundDrawables(drawable, null, null, null)
                holder.titleView?.text =
                    App.instance?.getString(R.string.friend1, (model.percent * 100).toInt())
                holder.personCountView?.text =
                    App.instance?.getString(R.string.friend1_count, model.friendCount)
                val red = Color.parseColor("#FF5000")
                holder.snowCountView?.setTextColor(red)
                holder.snowCountView?.text =
                    App.instance?.getString(
                        R.string.today_snow_ball,
                        CommonUtil.formatDouble(model.xueqiuCount ?: 0.0, 4)
                    )
                holder.totalSnowCountView?.setTextColor(red)
                holder.totalSnowCountView?.text =
                    App.instance?.getString(
                        R.string.today_snow_ball,
                        CommonUtil.formatDouble(model.totalXueqiuCount ?: 0.0, 4)
                    )
                holder.snowBallDescView?.text =
                    App.instance?.getString(R.string.today_earning_con)
                holder.totalSnowBallDescView?.text =
                    App.instance?.getString(R.string.total_earning_con)
            }
        }
    }

    /**
     * Each field is nullable because findViewById returns null when the layout lacks that id.
     * bindItem's safe calls then skip that view.
     */
    class EarningsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById(R.id.title)
        val personCountView: TextView? = itemView.findViewById(R.id.personCount)
        val snowCountView: TextView? = itemView.findViewById(R.id.snowCount)
        val snowBallDescView: TextView? = itemView.findViewById(R.id.snowBallDesc)
        val totalSnowCountView: TextView? = itemView.findViewById(R.id.totalSnowCount)
        val totalSnowBallDescView: TextView? = itemView.findViewById(R.id.totalSnowBallDesc)
    }
}
