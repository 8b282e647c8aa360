/*
 * Lets a user sign in with a phone number and a one-time verification code instead of a password.
 * sendVerifyCode checks the number's length, asks the server for a code, and on success starts a
 * 60-second countdown that keeps the send button disabled. loginWithoutPswd checks both fields,
 * calls the login endpoint, stores the returned token and user in UserSession, and then opens the
 * main screen. A shared text watcher enables the submit button only while both fields are
 * non-empty. Each request is tagged with the class's simple name, so onDestroy can dispose of the
 * pending requests and also cancel the timer.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import app.util.LogUtil

import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_login_without_pswd.*

class LoginWithoutPswdActivity : BaseActivity() {
    // Runs for 60 seconds with 1-second ticks. The send button, disabled before the request, is
    // re-enabled only in onFinish once the countdown has started.
    private val verCodeTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {

        override fun onFinish() {
            send_ver_tv.text = getString(R.string.send_ver_code)
            send_ver_tv.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division gives whole seconds, so 42500 ms remaining shows as 42.
            send_ver_tv.text = getString(R.string.send_ver_code_again,  millisUntilFinished / 1000)
        }
    }

    private fun setupAgreementText() {
        val userPortTitle = getString(R.string.user_port)
        val privacyPolicy = getString(R.string.privacy)
        // The two link titles are found by indexOf in this concatenated string, which matches
        // their first occurrence. If the leading text also contained a title, the span would land
        // on the wrong part.
        val texts = getString(R.string.click_check) + userPortTitle + getString(R.string.and) + privacyPolicy
        val ss = SpannableString(texts)

        val userPortClick = object: ClickableSpan() {
            override fun onClick(widget: View) {
                openWebPage(1)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c4)
            }
        }
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span is not covered by it.
        ss.setSpan(userPortClick, texts.indexOf(userPortTitle), texts.indexOf(userPortTitle) + userPortTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebPage(2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c4)
            }
        }
        ss.setSpan(privacyClick, texts.indexOf(privacyPolicy), texts.indexOf(privacyPolicy) + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        register_desc?.text = ss
        // Without LinkMovementMethod, the ClickableSpans would draw but never receive taps.
        register_desc?.movementMethod = LinkMovementMethod.getInstance()
    }

    // Sends the page id as the "extra_from" extra: 1 for the user agreement link and 2 for the
    // privacy link.
    private fun openWebPage(from: Int) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("extra_from", from)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_without_pswd)
        setTitleBarVisible(false)
        setupAgreementText()
        login_now_tv.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val intent = Intent(this@LoginWithoutPswdActivity, LoginActivity:: class.java)
                // CLEAR_TOP reuses an existing LoginActivity in the task and drops anything above
                // it. finish() then removes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        })
        // The back icon is handled by the onClick override below.
        register_back_iv.setOnClickListener(this)
        phone_et.addTextChangedListener(inputWatcher)
        ver_et.addTextChangedListener(inputWatcher)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view) {
            register_back_iv -> finish()
        }
    }

    // Takes a View parameter, which is the signature an android:onClick layout handler needs.
    fun loginWithoutPswd2(view: View) {
        loginWithoutPswd()
    }

    private fun loginWithoutPswd() {
        val phone = phone_et.text.toString()
        // Accepts 11 to 15 characters inclusive, so 10 is rejected and 11 passes. Only the length
        // is checked, not the content.
        if (phone.length < 11 || phone.length > 15) {
            phoneNumError.text = getString(R.string.phone_num_error)
            phone_layout.background = resources.getDrawable(R.drawable.edit_text_error)
            return
        }

        // Clears the earlier phone error before the code field is checked.
        phoneNumError.text = ""
        phone_layout.background = resources.getDrawable(R.drawable.edit_text_bg)
        val verCode = ver_et.text.toString()
        if (TextUtils.isEmpty(verCode)) {
            verCodeError.text = "请输入验证码"
            ver_et.background = resources.getDrawable(R.drawable.edit_text_error)
            return
        }

        verCodeError.text = ""
        ver_et.background = resources.getDrawable(R.drawable.edit_text_bg)
        initLoadingView()
        showLoading()
        // The request tag must match the one passed to disDisposables in onDestroy.
        RequestApi.login(phone, "", verCode, Consumer { t ->
            hideLoading()
            // Any code other than 200 shows the server's message under the code field.
            if (t.code == 200) {
                UserSession.setToken(t.data?.token!!)
                UserSession.setUser(t.data?.user!!)
                navigateToMain()
            } else {
                LogUtil.error(TAG, "msg:${t.message}")
                ver_et.background = resources.getDrawable(R.drawable.edit_text_error)
                verCodeError.text = t.message
            }
        }, Consumer { e ->
            hideLoading()
            showToastRes(R.string.unknown_error)
            LogUtil.error(TAG, "msg:${e.message}")
        }, this::class.java.simpleName)
    }

    // Property initialisers run when the instance is built, so this watcher already exists when
    // onCreate attaches it.
    private val inputWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Reads both fields rather than s, so one watcher can serve both inputs.
        override fun afterTextChanged(s: Editable?) {
            val phone = phone_et.text
            if (phone.isEmpty()) {
                register_btn.isEnabled = false
                return
            }
            val verCode = ver_et.text
            if (verCode.isEmpty()) {
                register_btn.isEnabled = false
                return
            }
            register_btn.isEnabled = true
        }
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing means Back from the main screen does not return to this login screen.
        finish()
    }

    fun sendVerifyCode(view: View) {
        val phone = phone_et?.text.toString()
        if (TextUtils.isEmpty(phone)) {
            phoneNumError.text = getString(R.string.enter_phone_num)
            phone_layout.background = resources.getDrawable(R.drawable.edit_text_error)
            return
        }

        if (phone.length < 11 || phone.length > 15) {
            phoneNumError.text = getString(R.string.phone_num_error)
            phone_layout.background = resources.getDrawable(R.drawable.edit_text_error)
            return
        }

        phone_layout.background = resources.getDrawable(R.drawable.edit_text_bg)
        phoneNumError.text = ""
        // Disabled before the request to block repeat taps. Both failure paths re-enable it, and
        // on success the timer's onFinish does.
        send_ver_tv.isEnabled = false
        initLoadingView()
        showLoading()
        RequestApi.sendLoginVerifyCode(phone, Consumer { t ->
            hideLoading()
            if (t.code == 200) {
                LogUtil.debug(TAG, t.data.toString())
                // The countdown starts only after the server accepts the request.
                verCodeTimer.start()
            } else {
                send_ver_tv.isEnabled = true
                phoneNumError.text = "验证码错误"
                phone_layout.background = resources.getDrawable(R.drawable.edit_text_error)
            }
        }, Consumer {
            send_ver_tv.isEnabled = true
            hideLoading()
            LogUtil.error(TAG, "msg:${it.message}")
            showToastRes(R.string.unknown_error)
        }, this::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from updating views after destruction.
        // disDisposables drops any in-flight requests tagged with this class's name.
        verCodeTimer.cancel()
        RequestApi.disDisposables(this::class.java.simpleName)
    }
}
