/*
 * Callback reporting a clicked entry's position and model to its owner.
 */
package app.ui.adapter

interface OnTaskClickListener<T> {
    fun onTaskClick(position: Int, item: T)
}
