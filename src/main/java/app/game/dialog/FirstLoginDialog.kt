/*
 * Shows a dialog from dialog_first_login with a title, content text, a progress bar, a snow-ball
 * button, a cancel link and a view-more link. Callers set text and visibility through the setters
 * and attach listeners. showProgress switches the dialog from its button state to its progress
 * state: it shows the progress views and hides the cancel and snow-ball controls. Snow-ball and
 * cancel clicks play the click sound before calling the listener, and both pass which 0.
 */
package app.game.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.common.ViewIds
import app.util.SoundManager
import com.quavetia.welfare.R
import com.quavetia.welfare.widget.ThrottledClickListener

class FirstLoginDialog(context: Context) : BaseDialog(context) {

    override fun initView() {
        val contentView = View.inflate(context, R.layout.dialog_first_login, null)
        setContentView(contentView)
    }

    fun setSnowBallClickListener(onClickListener: DialogInterface.OnClickListener) {
        findViewById<TextView>(ViewIds.getSnowBall).setOnClickListener {
            SoundManager.playClick()
            onClickListener.onClick(this, 0)
        }
    }

    fun setTitleRes(resId: Int) {
        findViewById<TextView>(ViewIds.titleTv).setText(resId)
    }

    fun setProgress(progress: Int) {
        // The label and the bar get the same int, so the bar's max decides what counts as full.
        // For example, passing 40 formats the progress string with 40 and sets the bar to 40.
        findViewById<TextView>(ViewIds.progressTv).text = context.getString(R.string.progress, progress)
        findViewById<ProgressBar>(ViewIds.appProgress).progress = progress
    }

    fun setSnowBallText(resId: Int) {
        findViewById<TextView>(ViewIds.getSnowBall).setText(resId)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(ViewIds.titleTv).text = title
    }

    fun showProgress() {
        findViewById<TextView>(ViewIds.progressTv).visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.appProgress).visibility = View.VISIBLE
        // INVISIBLE, not GONE, keeps the space of the hidden controls, so the rest of the layout
        // does not move.
        findViewById<TextView>(ViewIds.cancelTv).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.getSnowBall).visibility = View.INVISIBLE
    }

    fun setContent(content: String) {
        findViewById<TextView>(ViewIds.contentTv).text = content
    }

    fun setContentGravity(gravity: Int) {
        findViewById<TextView>(ViewIds.contentTv).gravity = gravity
    }

    fun setContentRes(resId: Int) {
        findViewById<TextView>(ViewIds.contentTv).setText(resId)
    }

    fun showViewMore() {
        findViewById<TextView>(ViewIds.viewMoreTv).apply {
            visibility = View.VISIBLE
            paint.isUnderlineText = true
            text = "查看更多"
        }
    }

    fun setCancelText(resId: Int, underline: Boolean) {
        findViewById<TextView>(ViewIds.cancelTv).apply {
            text = this@FirstLoginDialog.context.resources.getText(resId)
            visibility = View.VISIBLE
            if (underline) {
                // Assigning flags replaces every paint flag with the underline flag alone, while
                // showViewMore only switches underline on. When underline is false, the current
                // flags stay as they are.
                paint.flags = Paint.UNDERLINE_TEXT_FLAG
            }
        }
    }

    fun setCancelVisible(visible: Boolean) {
        // GONE takes the cancel view out of the layout. setCancelText makes it VISIBLE again.
        findViewById<TextView>(ViewIds.cancelTv).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCancelClickListener(onClickListener: DialogInterface.OnClickListener) {
        findViewById<TextView>(ViewIds.cancelTv).setOnClickListener {
            SoundManager.playClick()
            onClickListener.onClick(this, 0)
        }
    }

    fun setViewMoreClickListener(clickListener: ThrottledClickListener) {
        // The throttled listener is attached unchanged, so a view-more click plays no click sound
        // here.
        findViewById<TextView>(ViewIds.viewMoreTv).setOnClickListener(clickListener)
    }
}
