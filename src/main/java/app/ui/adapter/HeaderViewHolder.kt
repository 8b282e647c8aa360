/*
 * Plain holder for the RelativeLayout wrapper that hosts a header view.
 */
package app.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HeaderViewHolder  (itemView: View):RecyclerView.ViewHolder(itemView) {
}
