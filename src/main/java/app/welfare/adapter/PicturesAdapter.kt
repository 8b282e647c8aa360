/*
 * Shows a grid of square image cells: a camera entry at position 0, followed by one cell per file
 * path in pics. Positions map to pics by subtracting one, so 2 paths give 3 cells, with positions
 * 1 and 2 showing pics[0] and pics[1]. Clicks on either kind go to itemClickListener with the
 * position and the path, or an empty string for the camera.
 */
package app.welfare.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.OnTaskClickListener
import app.util.ImageLoader
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import java.io.File

/**
 * pics is read at both bind and click time; replacing or changing it shows on screen only after a
 * RecyclerView notify call.
 */
class PicturesAdapter(
    var pics: MutableList<String>,
    private val imageSize: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * With no listener set, clicks do nothing.
     */
    public var itemClickListener: OnTaskClickListener<String>? = null

    companion object {
        private const val ITEM_PIC = 0;
        private const val ITEM_CAMERA = 1;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_PIC -> {
                val view = View.inflate(parent.context, R.layout.item_pic, null)
                PicHolder(view)
            }
            ITEM_CAMERA -> {
                val view = View.inflate(parent.context, R.layout.item_camera, null)
                CameraHolder(view)
            }
            else -> {
                // Only the two view types from getItemViewType are valid.
                throw IllegalArgumentException()
            }
        }
    }

    override fun getItemCount(): Int {
        return pics.size + 1  //增加一个相机图标
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_PIC -> {
                holder as PicHolder
                ImageLoader.loadImageFile(App.getInstance()!!,
                        File(pics[position - 1]), holder.picImage)
                // Each cell is forced to imageSize by imageSize pixels, overriding the inflated
                // layout's params.
                holder.itemView.layoutParams = RecyclerView.LayoutParams(imageSize, imageSize)
                holder.itemView.setOnClickListener {
                    itemClickListener?.onTaskClick(position, pics[position - 1])
                }
            }
            ITEM_CAMERA -> {
                holder as CameraHolder
                holder.itemView.layoutParams = RecyclerView.LayoutParams(imageSize, imageSize)
                holder.itemView.setOnClickListener {
                    itemClickListener?.onTaskClick(position, "")
                }
            }
        }
    }

    // The first cell is the camera entry, pictures follow it
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ITEM_CAMERA
        } else {
            ITEM_PIC
        }
    }


    class PicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of item_pic must itself be an ImageView, or this cast throws.
         */
        val picImage = itemView as ImageView
    }

    class CameraHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
