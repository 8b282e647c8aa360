/*
 * Screen for resetting, or when a user is logged in, changing the password for the phone number
 * passed in through start. A 60-second CountDownTimer gates the resend-code label, and one shared
 * TextWatcher keeps the reset button enabled only while both the code and password fields hold
 * text. Submitting checks the password length locally, then calls RequestApi.updatePswd. Every
 * request carries the class simple name as tag so onDestroy can dispose them. On success a bus
 * event is posted and the screen either closes or logs the user out to the login screen.
 */
package com.quavetia.welfare.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.model.EmptyHolderThree
import app.util.CommonUtil
import app.util.LogUtil
import app.util.ToastUtil
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.app.WebServiceHelper
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.response.OkJson

/**
 * 重置密码
 */
class ResetPswdActivity : BaseActivity() {
    /**
     * Read from the launching intent; both network requests use phone!!, so they throw if the
     * extra was never supplied.
     */
    private var phone: String? = null

    /**
     * Counts down 60 s in 1 s ticks; onTick shows whole seconds left, e.g. 42,600 ms remaining
     * displays 42, and onFinish restores the label text and re-enables it.
     */
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            findViewById<TextView>(R.id.send_ver_tv).setText(R.string.send_ver_code)
            findViewById<TextView>(R.id.send_ver_tv).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.send_ver_tv).text = getString(R.string.send_ver_code_again, millisUntilFinished / 1000)
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Both fields share this watcher, so an edit in either re-checks both: the button is
        // enabled only when neither is empty, and the first empty one found disables it.
        override fun afterTextChanged(s: Editable?) {
            if (findViewById<EditText>(R.id.ver_et).text.isEmpty()) {
                findViewById<Button>(R.id.resetBtn).isEnabled = false
                return
            }
            if (findViewById<EditText>(R.id.pswd_et).text.isEmpty()) {
                findViewById<Button>(R.id.resetBtn).isEnabled = false
                return
            }
            findViewById<Button>(R.id.resetBtn).isEnabled = true
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == findViewById<ImageView>(R.id.resetBack)) {
            finish()
        } else if (v == findViewById<Button>(R.id.resetBtn)) {
            submitReset()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pswd)

        // Uses the same key that start writes.
        phone = intent.getStringExtra("extra_phone")
        initViews()
    }

    private fun initViews() {
        // The label starts disabled and the countdown begins at once, so another code can only be
        // requested after the first 60 s run out.
        findViewById<TextView>(R.id.send_ver_tv).isEnabled = false
        countDownTimer.start()
        findViewById<ImageView>(R.id.resetBack).setOnClickListener(this)
        findViewById<Button>(R.id.resetBtn).setOnClickListener(this)
        findViewById<EditText>(R.id.ver_et).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.pswd_et).addTextChangedListener(textWatcher)
        setTitleBarVisible(false)

        // A logged-in user sees the change-password title instead of the reset one.
        if (UserSession.user != null) findViewById<TextView>(R.id.titleTv).text = getString(R.string.update_pswd)
    }

    private fun submitReset() {
        // Accepts 6 to 18 characters inclusive: 5 is rejected with the tip text and error
        // background, while 18 passes.
        if (findViewById<EditText>(R.id.pswd_et).text.length < 6 || findViewById<EditText>(R.id.pswd_et).text.length > 18) {
            findViewById<TextView>(R.id.pswdError).setText(R.string.pswd_tips)
            findViewById<EditText>(R.id.pswd_et).background = resources.getDrawable(R.drawable.edit_text_error)
            return
        }

        showLoading()
        // Clears earlier error text and backgrounds before the request so a stale failure does not
        // stay visible.
        findViewById<TextView>(R.id.pswdError).text = ""
        findViewById<EditText>(R.id.pswd_et).background = resources.getDrawable(R.drawable.edit_text_bg)
        findViewById<LinearLayout>(R.id.phone_layout).background = resources.getDrawable(R.drawable.edit_text_bg)

        // Sends the code, the password passed through CommonUtil.md5Padded rather than as typed,
        // and the phone; results come back to onUpdatePswd or onError.
        RequestApi.updatePswd(findViewById<EditText>(R.id.ver_et).text.toString(), CommonUtil.md5Padded(findViewById<EditText>(R.id.pswd_et).text.toString()), phone!!, Consumer {onUpdatePswd(it) }, Consumer { onError(it) }, javaClass.simpleName)
    }

    /**
     * 更改密码
     */
    private fun onUpdatePswd(okJson: OkJson<String>) {
        hideLoading()
        // A missing code counts as failure like any non-200 value; the server message goes under
        // the code field and the phone row is marked in error.
        if (okJson.code == null || okJson.code != 200) {
            findViewById<TextView>(R.id.verCodeError).text = okJson.message!!
            LogUtil.log(tag, "msg:${okJson.message}")
            findViewById<LinearLayout>(R.id.phone_layout).background = resources.getDrawable(R.drawable.edit_text_error)
            return
        }

        RxBus.post(EmptyHolderThree())

        // With no session the screen just closes after the toast; with one, logoutToLogin ends the
        // session.
        if (UserSession.user == null) {
            ToastUtil.showLongToast("重置密码成功，请使用新密码登录")
            finish()
            return
        }

        logoutToLogin()
    }

    private fun onError(throwable: Throwable) {
        hideLoading()
        LogUtil.log(tag, "msg:" + throwable.message)
        showToastRes(R.string.unknown_error)
    }

    private fun logoutToLogin() {
        // Other activities are finished and the session cleared before LoginActivity starts, so no
        // screen from the old session stays behind it.
        App.getInstance()?.finishAllActivities()
        UserSession.clearSession()
        WebServiceHelper.stop()
        startActivity(Intent(this, LoginActivity::class.java))
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from touching views after destroy; the dispose tag matches the
        // one passed with each request.
        countDownTimer.cancel()
        RequestApi.disDisposables(javaClass.simpleName)
    }

    /**
     * 获取验证码
     */
    fun sendVerifyCode(view: View) {
        // Public and taking a View, the form a layout onClick attribute needs; the view argument
        // itself is unused.
        initLoadingView()
        showLoading()
        RequestApi.sendResetPWDVerifyCode(phone!!, Consumer {onSendVerifyCode(it) }, Consumer { onSendVerifyCodeError(it) }, javaClass.simpleName)
    }

    private fun onSendVerifyCode(okJson: OkJson<String>) {
        hideLoading()
        if (okJson.code == null || okJson.code != 200) {
            showToast(okJson.message!!)
            return
        }

        // Only a 200 reply restarts the countdown; a failed send leaves the label as it was.
        countDownTimer.start()
    }

    private fun onSendVerifyCodeError(throwable: Throwable) {
        hideLoading()
        LogUtil.log(tag, throwable.message.toString())
        showToastRes(R.string.unknown_error)
    }

    companion object {
        /**
         * Writes the phone under extra_phone, the key onCreate reads.
         */
        fun start(context: Context, phone: String) {
            val starter = Intent(context, ResetPswdActivity::class.java)
            starter.putExtra("extra_phone", phone)
            context.startActivity(starter)
        }
    }
}
