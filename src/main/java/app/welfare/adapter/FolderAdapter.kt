/*
 * Shows photo folders as rows with a cover image, name and picture count. bindItem reads the cover
 * from the same folders list handed to the base adapter, and a row tap passes position and model
 * to onItemClickListener.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.model.FolderModel
import java.io.File

class FolderAdapter(private var folders: MutableList<FolderModel>, var onItemClickListener: OnTaskClickListener<FolderModel>) :
	HeaderFooterAdapter<FolderModel, FolderAdapter.FolderHolder>(folders) {
	/**
	 * Centre-cropped so covers of any aspect ratio fill the icon view.
	 */
	private val requestOptions = RequestOptions()

	init {
		requestOptions.centerCrop()
	}

	override fun createItemViewHolder(context: Context): FolderHolder {
		val view = View.inflate(context, R.layout.item_folder, null)
		return FolderHolder(view)
	}

	override fun bindItem(holder: FolderHolder, position: Int, model: FolderModel) {
		// The cover is the folder's first path, looked up in folders by position. Each folder must
		// therefore hold at least one picture, or indexing pics[0] throws.
		val file = File(folders[position].pics[0])
		ImageLoader.loadImageFileWithOptions(App.instance!!, file, holder.iconView!!, requestOptions)
		holder.nameView?.text = model.name
		// The count is the size of the path list plus the unit 张; for example, 12 paths show
		// "12张".
		holder.countView?.text = model.pics.size.toString() + "张"
		// The tap listener is rebound with this bind's position and model.
		holder.itemView.setOnClickListener {
			onItemClickListener.onTaskClick(position, model)
		}
	}

	class FolderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var iconView: ImageView? = itemView.findViewById(R.id.icon)
		var nameView: TextView? = itemView.findViewById(R.id.name)
		var countView: TextView? = itemView.findViewById(R.id.count)
	}

}
