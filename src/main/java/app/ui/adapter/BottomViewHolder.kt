/*
 * Plain holder for the RelativeLayout wrapper that hosts a bottom view.
 */
package app.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BottomViewHolder  (itemView: View):RecyclerView.ViewHolder(itemView) {
}
