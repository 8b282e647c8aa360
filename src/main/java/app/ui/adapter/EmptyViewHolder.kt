/*
 * Plain holder wrapping the view set as the adapter's empty view.
 */
package app.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder  (itemView: View):RecyclerView.ViewHolder(itemView) {
}
