/*
 * Shows invited friends as rows with a circular avatar, nickname, join time and a masked phone
 * number. bindItem fills one FriendHolder from a FriendModel and hides the divider on the last
 * row. A row tap passes position and model to itemClickListener.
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
import app.util.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.model.FriendModel

class FriendAdapter(models: List<FriendModel>, val itemClickListener: OnTaskClickListener<FriendModel>) :
	HeaderFooterAdapter<FriendModel, FriendAdapter.FriendHolder>(models) {
	/**
	 * Glide's error and placeholder calls return options, so the result is assigned back.
	 * snow_icon then covers both loading and failure.
	 */
	private var requestOptions: RequestOptions = RequestOptions.circleCropTransform()

	init {
		requestOptions = requestOptions.error(R.mipmap.snow_icon).placeholder(R.mipmap.snow_icon)
	}

	override fun createItemViewHolder(context: Context): FriendHolder {
		val view = View.inflate(context, R.layout.item_friend, null)
		return FriendHolder(view)
	}

	override fun bindItem(holder: FriendHolder, position: Int, model: FriendModel) {
		holder.nickNameView?.text = model.nickName
		// createDate must be non-null, or the !! throws during binding.
		holder.timeView?.text = CommonUtil.formatMonthDayTime(model.createDate!!)
		// Characters at indexes 3 to 6 are replaced, so "13812345678" becomes "138****5678". A
		// number shorter than 7 characters makes replaceRange throw.
		holder.phoneView?.text = model.phone?.replaceRange(3, 7, "****")
		// Compares against the item count from the base adapter. With 5 items, only position 4
		// hides its divider, and the else branch restores it on recycled rows.
		if (position == items?.size!! - 1) {
			holder.lineView?.visibility = View.GONE
		} else {
			holder.lineView?.visibility = View.VISIBLE
		}
		holder.itemView.layoutParams = RecyclerView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		)
		holder.itemView.setOnClickListener {
			itemClickListener.onTaskClick(position, model)
		}


		// A null or empty icon loads the local default through the same circle-crop options, so
		// every avatar has the same shape.
		if (model.icon.isNullOrEmpty()) {
			ImageLoader.loadResourceWithOptions(App.instance!!, R.mipmap.snow_icon, requestOptions, holder.avatarView!!)
		} else {
			ImageLoader.loadImageWithOptions(App.instance!!, model.icon!!, requestOptions, holder.avatarView!!)
		}
	}

	class FriendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var avatarView: ImageView? = itemView.findViewById(R.id.avatarIv)
		var nickNameView: TextView? = itemView.findViewById(R.id.nickName)
		var timeView: TextView? = itemView.findViewById(R.id.timeTv)
		var phoneView: TextView? = itemView.findViewById(R.id.phone)
		var lineView: View? = itemView.findViewById(R.id.line)


	}
}
