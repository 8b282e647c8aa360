/*
 * Shows the result of a winning bet round: ribbon and star Lottie animations, the credited amount,
 * and per-colour totals for red, yellow and green bets. initView inflates a layout as wide as the
 * screen minus 16dp, loads both animation files from the app's assets and makes the continue
 * button dismiss. bindResult then reads a BetResultReponse. It picks the status image from the
 * streak count and the winning type, writes the kickback amount, and fills each row with sums from
 * sumBetCount and sumBackCount. Last, it highlights the row of the winning type. bindResult only
 * sets views and never clears them.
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

class GameSuccessDialog(context: Context) : BaseDialog(context) {

    override fun initView() {
        setContentView(
            View.inflate(context, R.layout.game_success_dialog, null),
            ViewGroup.LayoutParams(
                context.resources.displayMetrics.widthPixels - CommonUtil.dpToPx(
                    context,
                    16f
                ), ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        findViewById<LottieAnimationView>(ViewIds.ribbonAnimationView).setAnimation("data_success_ribbon.json")
        findViewById<LottieAnimationView>(ViewIds.starAnimation).setAnimation("data_success_star.json")
        findViewById<Button>(ViewIds.gameContinueBtn).setOnClickListener {
            dismiss()
        }
    }

    fun bindResult(betResultReponse: BetResultReponse) {
        // A streak above 1 swaps in lian_win and shows the count. A null, 0 or 1 count leaves the
        // status image and winTimes as the layout set them.
        betResultReponse.continuousCount?.let {
            if (it > 1) {
                findViewById<ImageView>(ViewIds.successStatusIv).setImageResource(R.mipmap.lian_win)
                findViewById<TextView>(ViewIds.winTimes).run {
                    text = betResultReponse?.continuousCount.toString()
                    visibility = View.VISIBLE
                }
            }
        }
        // Checked after the streak, so a yellow win overrides it; e.g. continuousCount 3 with type
        // yellow ends with man_guan and winTimes hidden.
        if (betResultReponse.type == "yellow") {
            findViewById<ImageView>(ViewIds.successStatusIv).setImageResource(R.mipmap.man_guan)
            findViewById<TextView>(ViewIds.winTimes).run {
                visibility = View.GONE
            }
        }
        findViewById<StrokeTextView>(ViewIds.resultTv).run {
            // A plus sign joined to kickbackBalance, e.g. 50 shows +50.
            text = "+" + betResultReponse.kickbackBalance
        }
        findViewById<TextView>(ViewIds.appleTv).run {
            // The appleTv, orangeTv and xiguaTv labels take the summed bet counts of red, yellow
            // and green.
            text = "苹果:" + sumBetCount(betResultReponse, "red")
        }
        findViewById<TextView>(ViewIds.orangeTv).run {
            text = "橙子:" + sumBetCount(betResultReponse, "yellow")
        }
        findViewById<TextView>(ViewIds.xiguaTv).run {
            text = "西瓜:" + sumBetCount(betResultReponse, "green")
        }
        // The count views show summed back counts as bare numbers, using the same colour mapping
        // as the labels.
        findViewById<TextView>(ViewIds.appleCount).run {
            text = sumBackCount(betResultReponse, "red").toString()
        }
        findViewById<TextView>(ViewIds.xiguaCount).run {
            text = sumBackCount(betResultReponse, "green").toString()
        }
        findViewById<TextView>(ViewIds.orangeCount).run {
            text = sumBackCount(betResultReponse, "yellow").toString()
        }
        // The winning type's label and count take this colour and its flag image becomes visible.
        // A type other than red, yellow or green matches no branch, so nothing is highlighted.
        val highLightColor = Color.parseColor("#F4E963")
        when (betResultReponse.type) {
            "red" -> {
                findViewById<TextView>(ViewIds.appleCount).run {
                    setTextColor(highLightColor)
                }
                findViewById<TextView>(ViewIds.appleTv).run {
                    setTextColor(highLightColor)
                }
                findViewById<ImageView>(ViewIds.apple_flag).run {
                    visibility = View.VISIBLE
                }
            }

            "yellow" -> {
                findViewById<TextView>(ViewIds.orangeCount).run {
                    setTextColor(highLightColor)
                }
                findViewById<TextView>(ViewIds.orangeTv).run {
                    setTextColor(highLightColor)
                }
                findViewById<ImageView>(ViewIds.orange_flag).run {
                    visibility = View.VISIBLE
                }
            }

            "green" -> {
                findViewById<TextView>(ViewIds.xiguaCount).run {
                    setTextColor(highLightColor)
                }
                findViewById<TextView>(ViewIds.xiguaTv).run {
                    setTextColor(highLightColor)
                }
                findViewById<ImageView>(ViewIds.xigua_flag).run {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Adds count over the bets of the type, e.g. bets red 2, red 3, green 1 give 5 for "red". A null
     * betList gives 0, and a null count on a matching bet throws.
     */
    private fun sumBetCount(reponse: BetResultReponse, type: String): Int {
        var count = 0
        reponse?.betList?.forEach {
            if (type == it.type) {
                count += it.count!!
            }
        }
        return count
    }

    /**
     * Same pass as sumBetCount over backCount, e.g. red bets with backCount 4 and 6 give 10. A
     * null betList gives 0, and a null backCount on a matching bet throws.
     */
    private fun sumBackCount(reponse: BetResultReponse, type: String): Int {
        var count = 0
        reponse?.betList?.forEach {
            if (type == it.type) {
                count += it.backCount!!
            }
        }
        return count
    }

}
