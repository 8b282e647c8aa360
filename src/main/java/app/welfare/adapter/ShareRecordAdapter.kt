/*
 * Shows share records in rows of the item_snow_ball layout, the same layout and view ids that
 * SnowBallAdapter uses. HeaderFooterAdapter creates each row through createItemViewHolder and
 * binds it through bindItem. That step writes the account as title, the formatted date, and the
 * raw amount.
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
import com.quavetia.welfare.network.model.ShareRecordModel

class ShareRecordAdapter(models:List<ShareRecordModel>):HeaderFooterAdapter<ShareRecordModel,ShareRecordAdapter.ShareRecordViewHolder>(models){
    override fun createItemViewHolder(context: Context): ShareRecordViewHolder {
        val view=View.inflate(context, R.layout.item_snow_ball,null)
        return ShareRecordViewHolder(view)
    }

    override fun bindItem(holder: ShareRecordViewHolder, position: Int, model: ShareRecordModel) {
        // model.date must be non-null, because the !! throws a NullPointerException while the row
        // is being bound.
        holder.dateView?.apply { text= CommonUtil.formatMonthDayTime(model.date!!)}
        // The amount is shown through toString, with no sign and no fixed decimal places, unlike
        // the formatDouble(…, 4) used in SnowBallAdapter.
        holder.countView?.apply { text=model.amount.toString() }
        holder.titleView?.apply { text=model.account }
    }

    class ShareRecordViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<ImageView>(R.id.icon)
        }

        val titleView=itemView.findViewById<TextView>(R.id.title)
        val dateView=itemView.findViewById<TextView>(R.id.dateTv)
        val countView=itemView.findViewById<TextView>(R.id.snowBallCount)
    }

}
