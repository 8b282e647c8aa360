/*
 * Binds RuleModel items into rows inflated from the item_sys_msg layout, through the
 * HeaderFooterAdapter base, which builds a row with createItemViewHolder and fills it with
 * bindItem. Each row shows the rule's title and content. The date view that the shared layout
 * contains is hidden.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.RuleModel

class RuleAdapter(models:List<RuleModel>):HeaderFooterAdapter<RuleModel,RuleAdapter.RuleViewHolder>(models) {
    override fun createItemViewHolder(context: Context): RuleAdapter.RuleViewHolder {
        val view=View.inflate(context, R.layout.item_sys_msg,null)
        return RuleViewHolder(view)
    }

    override fun bindItem(holder: RuleAdapter.RuleViewHolder, position: Int, model: RuleModel) {
        holder.titleView?.apply { text=model.title }
        holder.contentView?.apply { text=model.content }
        // GONE rather than INVISIBLE, so the unused date view takes up no space in the row.
        holder.dateView?.apply { visibility=View.GONE }
    }


    class RuleViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<ImageView>(R.id.flag_iv)
        }

        /**
         * findViewById gives null when the layout has no view with that id, so bindItem reaches
         * these views only through safe calls.
         */
        val titleView=itemView.findViewById<TextView>(R.id.title)
        val dateView=itemView.findViewById<TextView>(R.id.dateTv)
        val contentView=itemView.findViewById<TextView>(R.id.msg_content)
    }
}
