/*
 * Shows the user's xueqiuCount as a formatted balance. It first uses the cached session user, then
 * refreshes the value from a userDetail request. onCreate lays out the screen, makes the status
 * bar transparent on Lollipop and later, fills the views and then starts the request. A successful
 * reply replaces UserSession.instance.user and rewrites the same text view. The option button
 * opens SnowBallListActivity, and howGetSnowBall shows an explanatory dialog that closes on click.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.User
import com.quavetia.welfare.network.response.OkJson
import app.game.dialog.FirstLoginDialog
import app.util.CommonUtil
import app.util.LogUtil

class SnowBallActivity : BaseActivity() {
    override fun onOptionClick() {
        startActivity(Intent(this@SnowBallActivity, SnowBallListActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_snow_ball)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            val decorView = window.decorView
            // Layout-fullscreen with layout-stable lets the content draw under the status bar, and
            // the light-status-bar flag asks for dark status icons.
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        setTopPaddingVisible(true)
        initViews()
        loadUserDetail()
    }

    private fun initViews() {
        setPageBackground(R.color.c1)
        setTitleRes(R.string.snow_ball)
        setOptionText(R.string.snow_ball_list)
        // Shows the cached value before the network reply arrives; formatDouble is passed null
        // when no user is cached.
        findViewById<TextView>(R.id.mySnowBallNum).text = ("\uffe5" + CommonUtil.formatDouble(UserSession.instance.user?.xueqiuCount, 4))
    }

    /**
     * 加载用户信息
     */
    private fun loadUserDetail() {
        val simpleName = SnowBallActivity::class.java.simpleName
        RequestApi.userDetail(Consumer<OkJson<User>> { user ->
            if (user.code == null || user.code != 200) {
                LogUtil.error(tag, "messag:" + user.message)
                return@Consumer
            }
            // A 200 reply without data is ignored, so the session keeps its previous user.
            val data = user.data ?: return@Consumer
            UserSession.instance.user = data
            findViewById<TextView>(R.id.mySnowBallNum).text = ("\uffe5" + CommonUtil.formatDouble(UserSession.instance.user?.xueqiuCount, 4))
        }, Consumer<Throwable> { e -> LogUtil.error(tag, "msg:" + e.message) }, simpleName)
    }

    fun howGetSnowBall(view: View) {
        val dialog = FirstLoginDialog(this)
        dialog.setTitleRes(R.string.how_to_get_snow_ball)
        dialog.setContentRes(R.string.how_to_get_snow_ball_desc)
        dialog.setContentGravity(Gravity.LEFT)
        dialog.setSnowBallClickListener(DismissListener.instance)
        dialog.show()
    }
}
