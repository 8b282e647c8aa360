/*
 * Shows a reward amount in a fixed-width dialog with ribbon and star animations, and a continue
 * button dismisses it; showPrize must follow initView because it looks up views.
 */
package app.game.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.common.ViewIds
import app.util.CommonUtil
import com.airbnb.lottie.LottieAnimationView
import com.quavetia.welfare.R
import com.quavetia.welfare.widget.StrokeTextView

class PrizeDialog(context: Context) : BaseDialog(context) {
    override fun initView() {
        // 初始化View
        val view = View.inflate(context, R.layout.game_prize_dialog, null)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val marin = CommonUtil.dpToPx(context, 16f)
        val windowWidth = screenWidth - marin
        // The width is the screen width less the margin from dpToPx(16f), and the height wraps the
        // content.
        setContentView(view, ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT))

        findViewById<LottieAnimationView>(ViewIds.ribbonAnimationView).setAnimation("data_success_ribbon.json")
        findViewById<LottieAnimationView>(ViewIds.starAnimation).setAnimation("data_success_star.json")

        findViewById<Button>(ViewIds.gameContinueBtn).setOnClickListener {
            dismiss()
        }
    }

    fun showPrize(prize: Float) {
        // Both views show the same text. The Float is formatted by string templating, so 5f reads
        // "+5.0".
        findViewById<TextView>(ViewIds.count).text = "+$prize"
        findViewById<StrokeTextView>(ViewIds.resultTv).text = "+$prize"
    }
}
