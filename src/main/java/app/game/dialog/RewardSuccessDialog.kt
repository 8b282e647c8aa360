/*
 * Shows a reward dialog whose snow-ball button only dismisses it. setSnowBallNum uses
 * Double.toString, so 5 shows as "5.0".
 */
package app.game.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.common.ViewIds
import com.quavetia.welfare.R

class RewardSuccessDialog(context: Context) : BaseDialog(context) {

    override fun initView() {
        val contentView = View.inflate(context, R.layout.dialog_reward_success, null)
        setContentView(contentView)

        findViewById<TextView>(ViewIds.getSnowBall).setOnClickListener {
            dismiss()
        }
    }

    fun setSnowBallNum(num: Double) {
        findViewById<TextView>(ViewIds.snowBallNum).text = num.toString()
    }

}
