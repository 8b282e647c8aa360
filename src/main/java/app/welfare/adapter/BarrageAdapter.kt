/*
 * Shows barrage chat messages as list rows on top of HeaderFooterAdapter. createItemViewHolder
 * inflates item_game_message and caches its views in a BarrageHolder, and bindItem fills one row
 * from a BarrageModel: name, number, text and avatar.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.util.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.BarrageModel

/**
 * 弹幕消息的适配器
 */
class BarrageAdapter(models: List<BarrageModel>) :
	HeaderFooterAdapter<BarrageModel, BarrageAdapter.BarrageHolder>(models) {

	override fun createItemViewHolder(context: Context): BarrageHolder {
		// Inflating with a null parent drops the root's XML layout params, so bindItem sets them
		// again on every bind.
		val view = View.inflate(context, R.layout.item_game_message, null)
		return BarrageHolder(view)
	}

	override fun bindItem(holder: BarrageHolder, position: Int, model: BarrageModel) {
		holder.nickNameView?.text = model.userName
		holder.idView?.text = "id:${model.userNumber}"
		holder.contentView?.text = model.content
		// With no userAvatar the default icon is loaded, so a recycled row drops the last avatar.
		model.userAvatar?.let {
			ImageLoader.loadImageByUrl(it, holder.iconView!!)
		} ?: ImageLoader.loadResourceWithOptions(holder.itemView.context, R.mipmap.snow_icon, RequestOptions(), holder.iconView!!)
		// MATCH_PARENT width makes the row span the list, and WRAP_CONTENT height lets long
		// messages grow the row.
		holder.itemView.layoutParams = RecyclerView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		)
	}


	/**
	 * Any of these fields is null if its id is missing from the layout. Text setters tolerate
	 * that, but bindItem dereferences iconView with !!.
	 */
	class BarrageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var nickNameView: TextView? = itemView.findViewById(R.id.nickName)
		var idView: TextView? = itemView.findViewById(R.id.idTv)
		var contentView: TextView? = itemView.findViewById(R.id.content)
		var iconView: ImageView? = itemView.findViewById(R.id.icon)

	}
}
