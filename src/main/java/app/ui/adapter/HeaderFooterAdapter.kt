/*
 * Adapter that lists header views, then data items, then bottom views, or only an empty view when
 * the item list is null or empty. getItemViewType maps each position to a type. onCreateViewHolder
 * makes bare RelativeLayout wrappers for headers and bottoms and asks the subclass for item
 * holders. onBindViewHolder attaches the stored header or bottom view into its wrapper. Subclasses
 * supply item holders and binding; extra item types need both getItemType and createViewHolder
 * overridden.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * 添加带简单HeaderView的RecycleView，ItemView也有类型之分
 */
abstract class HeaderFooterAdapter<T, V : RecyclerView.ViewHolder>(val items: List<T>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the whole item count when the list is empty: 1 with an empty view, else 0.
     */
    private val emptyCount: Int
        get() = if (null == emptyView) {
            0
        } else {
            1
        }

    private val isItemsEmpty: Boolean
        get() = if (null == items) {
            true
        } else items.isEmpty()

    private var emptyView: View? = null
    /**
     * Stays 0, apart from the 1–3 header, bottom and item types.
     */
    private var emptyViewType: Int = 0
    private var headers = ArrayList<View>()
    private var bottoms = ArrayList<View>()

    private val headerType = 1
    private val bottomType = 2
    private val itemType = 3

    abstract fun createItemViewHolder(context: Context): V
    abstract fun bindItem(holder: V, position: Int, item: T)

    override fun getItemCount(): Int {
        // Headers and bottoms are hidden while the list is empty.
        return if (isItemsEmpty) {
            emptyCount
        } else items!!.size + headers.size + bottoms.size
    }

    /**
     * E.g. 2 headers, 3 items and 1 bottom: positions 0–1 are headers, 2–4 are items and 5 is the
     * bottom.
     */
    override fun getItemViewType(position: Int): Int {
        if (isItemsEmpty && null != emptyView) {
            return emptyViewType
        }
        if (headers.size > 0 && headers.size > position) {
            return headerType
        } else if (position < headers.size || position >= headers.size + items!!.size) {
            return bottomType
        }
        return getItemType(position)
    }

    /**
     * 继承此类可重写此方法
     */
    open fun getItemType(position: Int): Int {
        return itemType
    }

    /**
     * 获取项目实际的位置
     */
    fun getItemIndex(position: Int): Int {
        // E.g. with 2 headers, position 4 maps to item index 2.
        return position - headers.size
    }

    /**
     * 继承此类可重写此方法
     */
    open fun createViewHolder(context: Context, viewType: Int): V {
        // Reached only for types other than the four built-in ones, so the default fails.
        throw IllegalArgumentException("no this type")
    }

    fun addBottom(bottom: View) {
        bottoms.add(bottom)
    }

    fun addHeader(header: View) {
        headers.add(header)
    }

    fun removeHeader(header: View) {
        // Removing an absent view does nothing.
        if (headers.contains(header)) {
            headers.remove(header)
        }
    }

    fun setEmptyView(emptyView: View) {
        this.emptyView = emptyView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == emptyViewType) {
            // Stretches the empty view to full width.
            holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else if (type == headerType) {
            bindHeader(holder, position)
        } else if (type == itemType) {
           bindItem(holder as V, position, items!![getItemIndex(position)])
        } else if (type == bottomType) {
            bindBottom(holder, position)
        } else {
            bindItem(holder as V, position, items!![getItemIndex(position)])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == emptyViewType) {
            holder = EmptyViewHolder(emptyView!!)
        } else if (viewType == headerType) {
            // This is only a wrapper; the header view itself is attached at bind time, so a
            // recycled wrapper can hold any header.
            val header = RelativeLayout(parent.context.applicationContext)
            holder = HeaderViewHolder(header)
        } else if (viewType == bottomType) {
            val bottom = RelativeLayout(parent.context.applicationContext)
            holder = BottomViewHolder(bottom)
        } else if (viewType == itemType) {
            holder = createItemViewHolder(parent.context.applicationContext)
        } else {
            holder = createViewHolder(parent.context.applicationContext, viewType)
        }
        return holder
    }

    private fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        val layout = holder.itemView as RelativeLayout
        layout.removeAllViews()
        // A view can have only one parent, so the header is detached from any earlier wrapper
        // before addView, which would otherwise throw.
        if (null != headers[position].parent) {
            (headers[position].parent as ViewGroup).removeView(headers[position])
        }
        layout.addView(headers[position])
    }

    private fun bindBottom(holder: RecyclerView.ViewHolder, position: Int) {
        val layout = holder.itemView as RelativeLayout
        // Bottoms follow the headers and items; like a header, the bottom is detached first.
        val bottom = bottoms[position - headers.size - items!!.size]
        layout.removeAllViews()
        if (null != bottom.parent) {
            (bottom.parent as ViewGroup).removeView(bottom)
        }
        layout.addView(bottom, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
