/*
 * Picks the first real screen at launch: LoginActivity when UserSession holds no user,
 * MainActivity otherwise, and then finishes itself.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        routeToNext()
    }

    /**
     * 跳转到下一个 页面
     * */
    private fun routeToNext() {
        if (UserSession.instance.user == null) {
            startLogin()
        } else {
            startMain()
        }
        // Finishing after starting the next screen takes the splash off the back stack, so
        // pressing back does not return to it.
        finish()
    }

    private fun startMain() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun startLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
