/*
 * Lists xuehua detail entries in item_recharge rows and calls its Callback to ask for more data as
 * binding nears the end of the list. HeaderFooterAdapter creates the holders with
 * createItemViewHolder and calls bindItem for each item. bindItem maps the type to a SnowType
 * description, formats the date and the amount, switches the divider, and may call onAction.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.util.CommonUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.SnowType
import com.quavetia.welfare.network.model.XuehuaDetailModel

class XuehuaDetailAdapter(list: List<XuehuaDetailModel>?, private val loadMoreListener: Callback) :
        HeaderFooterAdapter<XuehuaDetailModel, XuehuaDetailAdapter.XuehuaViewHolder>(list) {

    override fun createItemViewHolder(context: Context): XuehuaDetailAdapter.XuehuaViewHolder {
        val view = View.inflate(context, R.layout.item_recharge, null)
        return XuehuaViewHolder(view)
    }

    override fun bindItem(holder: XuehuaDetailAdapter.XuehuaViewHolder, position: Int, model: XuehuaDetailModel) {
        val snowType=SnowType.getSnowType(model.type!!)
        // For an unknown type, getSnowType gives null, so the title is set to null and the
        // TextView shows empty text.
        holder.titleView?.apply { text = snowType?.description }
        holder.timeView?.apply { text = CommonUtil.formatMonthDayTime(model.date!!) }
        holder.rechargeView?.apply { text = CommonUtil.formatDouble(model.xuehuaAmount,4) }

        if (position==(items!!.size-1)){
            // INVISIBLE keeps the divider's space on the last row, whereas SnowBallAdapter uses
            // GONE. The else branch restores the divider on recycled holders.
            holder.lineView?.visibility= View.INVISIBLE
        }else{
            holder.lineView?.visibility= View.VISIBLE
        }

        // Ask for the next page once the last two items are being shown
        if (position>=(items!!.size-2)){
            // With 10 items, positions 8 and 9 both trigger this call, and it runs again each time
            // those rows are re-bound. With 1 item the bound is -1, so position 0 triggers it. The
            // listener must therefore tolerate repeated requests.
            loadMoreListener.onAction()
        }

    }

    class XuehuaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView? = itemView.findViewById(R.id.timeTv)
        val rechargeView: TextView? = itemView.findViewById(R.id.rechargeTv)
        val lineView: View? = itemView.findViewById(R.id.line)
        val titleView: TextView? =itemView.findViewById(R.id.title)
    }
}
