/*
 * General prompt dialog with a title, a message, and either a sure/cancel button pair or a single
 * button. All texts are given as string resource ids. initView inflates the layout at screen width
 * minus 12dp and wires the close icon. The setters then fill texts and attach listeners, so they
 * need that layout in place. showSingleButton switches from the pair to the single button.
 */
package app.game.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.common.ViewIds
import app.util.CommonUtil
import app.util.SoundManager
import com.quavetia.welfare.R

class GameTipDialog(context: Context) : BaseDialog(context) {

    override fun initView() {
        val v = View.inflate(context, R.layout.game_tip_dialog, null)
        setContentView(
            v, ViewGroup.LayoutParams(
                context.resources.displayMetrics.widthPixels - CommonUtil.dpToPx(context, 12f), ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            SoundManager.instance.playClick()
            dismiss()
        }
    }

    /**
     * Takes a resource id, not a string. TextView.setText(Int) resolves it and throws
     * Resources.NotFoundException for an unknown id.
     */
    fun setContentText(contentRes: Int) {
        findViewById<TextView>(ViewIds.contentTv).setText(contentRes)
    }

    fun setSureText(sureRes: Int) {
        findViewById<Button>(ViewIds.sureBtn).setText(sureRes)
    }

    fun setCancelText(cancelRes: Int) {
        findViewById<Button>(ViewIds.cancelBtn).setText(cancelRes)
    }

    fun setTitleText(titleRes: Int) {
        findViewById<TextView>(ViewIds.titleTv).setText(titleRes)
    }

    /**
     * All three button listeners get this dialog and which = 0 whichever button fired. The dialog
     * stays open unless the listener dismisses it.
     */
    fun setSureListener(clickListener: DialogInterface.OnClickListener) {
        findViewById<Button>(ViewIds.sureBtn).setOnClickListener {
            SoundManager.instance.playClick()
            clickListener.onClick(this, 0)
        }
    }

    fun setCancelListener(clickListener: DialogInterface.OnClickListener) {
        findViewById<Button>(ViewIds.cancelBtn).setOnClickListener {
            SoundManager.instance.playClick()
            clickListener.onClick(this, 0)
        }
    }

    fun setSingleListener(clickListener: DialogInterface.OnClickListener) {
        findViewById<Button>(ViewIds.singleBtn).setOnClickListener {
            SoundManager.instance.playClick()
            clickListener.onClick(this, 0)
        }
    }

    /**
     * Only visibility changes, so listeners already set on the pair stay attached while the
     * buttons are hidden. The single button still needs its own listener from setSingleListener.
     */
    fun showSingleButton(singleRes: Int) {
        findViewById<Button>(ViewIds.singleBtn).setText(singleRes)
        findViewById<Button>(ViewIds.sureBtn).visibility = View.GONE
        findViewById<Button>(ViewIds.cancelBtn).visibility = View.GONE
        findViewById<Button>(ViewIds.singleBtn).visibility = View.VISIBLE
    }
}
