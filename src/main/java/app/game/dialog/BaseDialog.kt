/*
 * Base dialog with a default theme; it builds its content through initView during construction and
 * sizes one-argument content views to two-thirds of the screen width.
 */
package app.game.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.quavetia.welfare.R

abstract class BaseDialog internal constructor(context: Context, themeResId: Int = R.style.bt_dialog) : Dialog(context, themeResId) {
    init {
        // Runs before subclass property initializers.
        initView()
    }

    override fun setContentView(view: View) {
        var screenWidth = context.resources.displayMetrics.widthPixels
        screenWidth = (screenWidth * 2 / 3)
        setContentView(view, ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    // region init
    abstract fun initView()
    // endregion init
}
