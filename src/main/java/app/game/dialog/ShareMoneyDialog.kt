/*
 * Shows a share-money dialog with a progress bar at first. Callers set the title, content and ok
 * text, call hideProgress to remove the bar from the layout, and attach an ok listener that
 * receives which 0. No setter here dismisses the dialog, so the listener does that when needed.
 */
package app.game.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.common.ViewIds
import com.quavetia.welfare.R

class ShareMoneyDialog(context: Context) : BaseDialog(context) {

    override fun initView() {
        val contentView = View.inflate(context, R.layout.dialog_share_money, null)
        setContentView(contentView)
    }

    fun hideProgress() {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    fun setOkText(text: String) {
        findViewById<TextView>(ViewIds.okTv).setText(text)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(ViewIds.titleTv).setText(title)
    }

    fun setContent(resId: Int) {
        findViewById<TextView>(ViewIds.contentTv).setText(resId)
    }

    fun setOkClickListener(onClickListener: DialogInterface.OnClickListener) {
        findViewById<TextView>(ViewIds.okTv).setOnClickListener {
            onClickListener.onClick(this, 0)
        }
    }
}
