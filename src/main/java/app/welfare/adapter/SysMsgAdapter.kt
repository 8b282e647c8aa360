/*
 * Shows system messages in item_sys_msg rows, bound by HeaderFooterAdapter through
 * createItemViewHolder and bindItem. Each row gets a title, content and a formatted date. It uses
 * the same layout and view ids as RuleAdapter. The difference is that RuleAdapter hides the date
 * view, while this adapter fills it in.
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
import com.quavetia.welfare.network.model.SysMsgModel

class SysMsgAdapter (models:List<SysMsgModel>):HeaderFooterAdapter<SysMsgModel,SysMsgAdapter.SysMsgViewHolder>(models) {
    override fun createItemViewHolder(context: Context): SysMsgAdapter.SysMsgViewHolder {
        val view=View.inflate(context, R.layout.item_sys_msg,null)
        return SysMsgViewHolder(view)
    }

    override fun bindItem(holder: SysMsgAdapter.SysMsgViewHolder, position: Int, model: SysMsgModel) {
        holder.titleView?.apply { text=model.title }
        holder.contentView?.apply { text=model.content }
        // model.date must be non-null, because the !! throws a NullPointerException while the
        // message row is being bound.
        holder.dateView?.apply { text=CommonUtil.formatMonthDayTime(model.date!!) }
    }


    class SysMsgViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<ImageView>(R.id.flag_iv)
        }

        val titleView=itemView.findViewById<TextView>(R.id.title)
        val dateView=itemView.findViewById<TextView>(R.id.dateTv)
        val contentView=itemView.findViewById<TextView>(R.id.msg_content)
    }
}
