/*
 * Hands every onClick to the abstract onViewClick, passing the clicked view on unchanged, even
 * when null.
 */
package com.quavetia.welfare.widget

import android.view.View

abstract class OnViewClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        onViewClick(v)
    }

    abstract fun onViewClick(view: View?)
}
