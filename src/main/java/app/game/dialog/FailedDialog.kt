/*
 * Shows a bet result in a fixed-width dialog with a rain animation. showResult writes the balance,
 * writes one tally per colour and highlights the row whose colour equals the response's type. The
 * two private counters walk the same betList in the same way: each sums one integer field over the
 * entries whose type string matches. showResult looks up views with findViewById, so it relies on
 * initView having already set the layout.
 */
package app.game.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.common.ViewIds
import app.util.CommonUtil
import com.airbnb.lottie.LottieAnimationView
import com.quavetia.welfare.R
import com.quavetia.welfare.network.response.BetResultReponse
import com.quavetia.welfare.widget.StrokeTextView

class FailedDialog(context: Context) : BaseDialog(context) {
    override fun initView() {
        // 初始化View
        val view = View.inflate(context, R.layout.game_failed_dialog, null)
        // The window width is the screen width in pixels minus the margin from dpToPx(16f). For
        // example, a 48 px margin on a 1080 px screen gives a 1032 px window, and the height wraps
        // its content.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val marin = CommonUtil.dpToPx(context, 16f)
        val windowWidth = screenWidth - marin
        setContentView(view, ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Lottie loads the JSON from assets and resolves the image files it references inside the
        // images_rain/ asset folder.
        findViewById<LottieAnimationView>(ViewIds.rainAnimationView).run {
            imageAssetsFolder = "images_rain/"
            setAnimation("data_rain.json")
        }

        findViewById<Button>(ViewIds.gameContinueBtn).setOnClickListener {
            dismiss()
        }

    }

    fun showResult(betResultReponse: BetResultReponse) {
        findViewById<StrokeTextView>(ViewIds.resultTv).text = betResultReponse.kickbackBalance.toString()

        // Each label shows the total stake count for one colour string, so a colour with no
        // entries reads as 0.
        val redCount = countBets(betResultReponse, "red")
        findViewById<TextView>(ViewIds.appleTv).text = "苹果:$redCount"

        val yellowColor = Color.parseColor("#F4E963")

        val yellowCount = countBets(betResultReponse, "yellow")
        findViewById<TextView>(ViewIds.orangeTv).text = "橙子:$yellowCount"

        val greenCount = countBets(betResultReponse, "green")
        findViewById<TextView>(ViewIds.xiguaTv).text = "西瓜:$greenCount"


        // Only the row matching type gets its returned count, the highlight colour and its flag. A
        // type outside the three strings leaves every row plain and every count view unchanged.
        when (betResultReponse.type) {
            "yellow" -> {
                findViewById<TextView>(ViewIds.orangeCount).text = countBackBets(betResultReponse, "yellow").toString()
                findViewById<TextView>(ViewIds.orangeCount).setTextColor(yellowColor)
                findViewById<TextView>(ViewIds.orangeTv).setTextColor(yellowColor)
                findViewById<ImageView>(ViewIds.orange_flag).visibility = View.VISIBLE
            }

            "red" -> {
                findViewById<TextView>(ViewIds.appleCount).text = countBackBets(betResultReponse, "red").toString()
                findViewById<TextView>(ViewIds.appleCount).setTextColor(yellowColor)
                findViewById<TextView>(ViewIds.appleTv).setTextColor(yellowColor)
                findViewById<ImageView>(ViewIds.apple_flag).visibility = View.VISIBLE
            }

            "green" -> {
                findViewById<TextView>(ViewIds.xiguaCount).text = countBackBets(betResultReponse, "green").toString()
                findViewById<TextView>(ViewIds.xiguaCount).setTextColor(yellowColor)
                findViewById<TextView>(ViewIds.xiguaTv).setTextColor(yellowColor)
                findViewById<ImageView>(ViewIds.xigua_flag).visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null betList gives 0. A matching entry whose count is null throws a NullPointerException
     * through the !! operator. For example, red entries with counts 2 and 3 return 5.
     */
    private fun countBets(reponse: BetResultReponse, type: String): Int {
        var count = 0
        reponse.betList?.forEach {
            if (type == it.type) {
                count += it.count!!
            }
        }
        return count
    }

    /**
     * Mirrors countBets but sums backCount, with the same null rules: a null list gives 0, and a
     * null backCount on a matching entry throws.
     */
    private fun countBackBets(reponse: BetResultReponse, type: String): Int {
        var count = 0
        reponse.betList?.forEach {
            if (type == it.type) {
                count += it.backCount!!
            }
        }
        return count
    }
}
