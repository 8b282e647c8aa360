/*
 * Shows feedback entries as rows with a formatted date/time and the content text. bindItem needs a
 * non-null model.date, since the !! throws NullPointerException otherwise.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.util.CommonUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.FeedBackModel

class FeedBackAdapter(models: MutableList<FeedBackModel>) :
    HeaderFooterAdapter<FeedBackModel, FeedBackAdapter.FeedBackHolder>(models) {
    override fun createItemViewHolder(context: Context): FeedBackHolder {
        val itemView = View.inflate(context, R.layout.item_answer, null)
        return FeedBackHolder(itemView)
    }

    override fun bindItem(holder: FeedBackHolder, position: Int, model: FeedBackModel) {
        holder.timeView?.text = CommonUtil.formatMonthDayTime(model.date!!)
        holder.contentView?.text = model.content
        // View.inflate with a null root leaves the row without layout params. Setting them here
        // makes each row fill the list's width and wrap its content's height.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    class FeedBackHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView? = itemView.findViewById(R.id.timeTv)
        val contentView: TextView? = itemView.findViewById(R.id.contentTv)
    }
}
