/*
 * Binds news items into item_news rows and reports row clicks to the supplied OnTaskClickListener.
 * bindItem fills in title, author and date, shows the thumbnail only when a URL is present, and
 * picks a flag icon from the item's level and prize state.
 */
package app.welfare.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.ImageLoader
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.NewsModel

class NewsAdapter(newsList: MutableList<NewsModel>?
                  , private val itemClick: OnTaskClickListener<NewsModel>
) : HeaderFooterAdapter<NewsModel, NewsAdapter.NewsHolder>(newsList) {

    /**
     * Every row uses the same layout.
     */
    override fun createItemViewHolder(context: Context): NewsHolder {
        val itemView = View.inflate(context, R.layout.item_news, null)
        return NewsHolder(itemView)
    }

    override fun bindItem(holder: NewsHolder, position: Int, model: NewsModel) {
        holder.newsTitle.text = model.title
        holder.authorTv.text = model.authorName
        // TextUtils.isEmpty covers both null and empty URLs; both branches set visibility because
        // a recycled holder may carry the previous state.
        if (TextUtils.isEmpty(model.thumbnailPicUrl)) {
            holder.newsImage.visibility = View.GONE
        } else {
            ImageLoader.loadImageByUrl(model.thumbnailPicUrl!!,
                    holder.newsImage)
            holder.newsImage.visibility = View.VISIBLE
        }
        // Top items get the hot icon and all others the snowball; hasApplayPrize true swaps in the
        // gray variant of either.
        when (model.level) {
            "top" -> {
                if (model.hasApplayPrize!!) {
                    holder.newsFlagIv.setImageResource(R.mipmap.gray_hot_icon)
                } else {
                    holder.newsFlagIv.setImageResource(R.mipmap.hot_news_icon)
                }
            }
            else -> {
                if (model.hasApplayPrize!!) {
                    holder.newsFlagIv.setImageResource(R.mipmap.gray_snow_ball)
                } else {
                    holder.newsFlagIv.setImageResource(R.mipmap.orange_snow_ball)
                }
            }
        }

        // viewsTv shows the formatted date, and date must be non-null.
        holder.viewsTv.text = CommonUtil.formatDate(model.date!!)
        holder.itemView.setOnClickListener {
            // Reports getItemIndex(position), captured at bind time, rather than the raw adapter
            // position.
            itemClick.onTaskClick(getItemIndex(position), model)
        }

        holder.itemView.requestLayout()
    }


    class NewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsTitle = itemView.findViewById<TextView>(R.id.news_title)
        val newsImage = itemView.findViewById<ImageView>(R.id.news_iv)
        val newsFlagIv = itemView.findViewById<ImageView>(R.id.news_flag_iv)
        val authorTv = itemView.findViewById<TextView>(R.id.auth_tv)
        val viewsTv = itemView.findViewById<TextView>(R.id.views_tv)
        private val line = itemView.findViewById<View>(R.id.line)
    }
}
