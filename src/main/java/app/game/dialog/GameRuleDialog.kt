/*
 * Shows the game rules in a dialog as wide as the screen less 12dp, which gives a small margin.
 * Tapping the close icon plays the click sound and dismisses the dialog.
 */
package app.game.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.common.ViewIds
import app.util.CommonUtil
import app.util.SoundManager
import com.quavetia.welfare.R

class GameRuleDialog(context: Context) : BaseDialog(context) {

    override fun initView() {
        val contentView = View.inflate(context, R.layout.game_rule_dialog, null)
        val width = context.resources.displayMetrics.widthPixels - CommonUtil.dpToPx(context, 12F)
        setContentView(contentView, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))

        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            SoundManager.playClick()
            dismiss()
        }
    }

}
