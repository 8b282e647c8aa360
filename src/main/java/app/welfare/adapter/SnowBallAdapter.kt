/*
 * Lists snow ball detail entries in item_snow_ball rows and forwards each row tap, with its
 * position and model, to the OnTaskClickListener passed in. HeaderFooterAdapter calls
 * createItemViewHolder and then bindItem for each item. bindItem turns the model's type string
 * into a title through SnowType.getSnowType, writes a signed and formatted amount, and shows the
 * divider on every row except the last. It reads the base's items list to find that last position.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.LogUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.SnowBallDetailModel
import com.quavetia.welfare.network.model.SnowType

class SnowBallAdapter(list: List<SnowBallDetailModel>?, private val itemClick: OnTaskClickListener<SnowBallDetailModel>) : HeaderFooterAdapter<SnowBallDetailModel, SnowBallAdapter.SnowBallViewHolder>(list) {

    companion object {
        private const val TAG = "SnowBallAdapter"
    }

    override fun createItemViewHolder(context: Context): SnowBallViewHolder {
        val view = View.inflate(context, R.layout.item_snow_ball, null)
        return SnowBallViewHolder(view)
    }

    override fun bindItem(holder: SnowBallViewHolder, position: Int, model: SnowBallDetailModel) {

        // model.type must be non-null here and below, because each !! throws a
        // NullPointerException during binding.
        LogUtil.error(TAG, "type:${SnowType.getSnowType(model.type!!)},type2:${model.type!!}")
        val snowType = SnowType.getSnowType(model.type!!)
        when (snowType) {
            // getSnowType found no match for the type string, so the raw type string itself
            // becomes the title.
            null -> {
               holder.titleView?.apply { text = model.type!! }
            }
            // replaceRange(3, 7) swaps characters 3 to 6 for four stars, e.g. 13812345678 becomes
            // 138****5678. The phone needs at least 7 characters or it throws. A missing phone
            // leaves it out.
            SnowType.FRIEND -> {
                // Middle digits of the friend's phone number are masked
                holder.titleView?.apply { text = "直接好友${model.sourceInfo?.phone?.replaceRange(3, 7, "****") ?: ""}阅读佣金"}
            }
            else -> {
                // snowType is smart-cast to non-null in this branch, so its description is read
                // directly.
                holder.titleView?.apply { text = snowType.description }
            }
        }

        LogUtil.debug(TAG, "type:${model.type}")
        holder.dateView?.apply { text = CommonUtil.formatMonthDayTime(model.date!!) }
        // xueqiuAmount must be non-null. A positive amount gets a leading "+". Zero and negative
        // amounts are shown only as formatted.
        if (model.xueqiuAmount!! > 0) {
            holder.countView?.apply { text = "+" + CommonUtil.formatDouble(model.xueqiuAmount, 4) }
        } else {
            holder.countView?.apply { text = CommonUtil.formatDouble(model.xueqiuAmount, 4) }
        }

        // This runs after the sign step and overwrites its text for these two types. The count
        // becomes "-" followed by the formatted amount, so a positive stored value of 2 shows as a
        // deduction.
        if (model.type=="conversion"||model.type=="shareMoneyCard"){
            holder.countView?.apply { text = "-" + CommonUtil.formatDouble(model.xueqiuAmount, 4) }
        }

        // Set on every bind so that the row, which was inflated without a parent, fills the
        // RecyclerView's width and wraps its own height.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // The listener gets the position captured when this row was bound.
        holder.itemView.setOnClickListener { itemClick.onTaskClick(position, model) }

        // items must be non-null. Both branches set visibility because holders are recycled: a
        // holder last used for the final row would otherwise keep its divider hidden.
        if (position == (items!!.size - 1)) {
            holder.lineView?.visibility = View.GONE

        } else {
            holder.lineView?.visibility = View.VISIBLE
        }
        LogUtil.debug(TAG, "snow:${model.toString()},position:${position}")
    }


    class SnowBallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<ImageView>(R.id.icon)
        }

        val titleView = itemView.findViewById<TextView>(R.id.title)
        val dateView = itemView.findViewById<TextView>(R.id.dateTv)
        val countView = itemView.findViewById<TextView>(R.id.snowBallCount)
        /**
         * Typed View? so that the safe calls in bindItem skip it when the layout has no line view.
         */
        val lineView: View? = itemView.findViewById(R.id.line)
    }

}
