/*
 * Builds a confirm dialog from the alter_dialog layout at a fixed width of 310dp and wires its
 * sure and cancel buttons to listeners the caller supplies. The setters look up views with
 * findViewById, so they need the layout to be set first.
 */
package app.game.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.ViewIds
import app.util.CommonUtil
import com.quavetia.welfare.R

class ConfirmDialog(context: Context) : BaseDialog(context) {

    override fun initView() {
        val contentView = View.inflate(context, R.layout.alter_dialog, null)
        val width = CommonUtil.dpToPx(context, 310F)
        setContentView(contentView, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setSureClickListener(clickListener: DialogInterface.OnClickListener) {
        findViewById<TextView>(ViewIds.sureBtn).setOnClickListener {
            // The sure button passes which 1 and the cancel button passes which 0, so one shared
            // listener can tell the two buttons apart.
            clickListener.onClick(this, 1)
        }
    }

    fun setTitleRes(resId: Int) {
        findViewById<TextView>(ViewIds.titleTv).setText(resId)
    }

    fun setCancelClickListener(clickListener: DialogInterface.OnClickListener) {
        findViewById<TextView>(ViewIds.cancelBtn).setOnClickListener {
            clickListener.onClick(this, 0)
        }
    }
}
