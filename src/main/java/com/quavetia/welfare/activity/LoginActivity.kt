/*
 * Runs the sign-in screen. The login button is enabled only while both the phone and password
 * fields hold text, and the lengths are checked when it is tapped. A valid login is sent through
 * RequestApi, and on success the token and user go to UserSession before MainActivity opens. A 401
 * answer triggers one more try with the password encoded by md5Upper instead of md5Padded.
 * Requests are tagged with the class's simple name so that onDestroy can dispose of them.
 */
package com.quavetia.welfare.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.util.CommonUtil
import app.util.LogUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same simple-name tag that requestLogin passes to RequestApi.login.
        RequestApi.disDisposables(this::class.java.simpleName)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array closes the screen. Otherwise only grantResults[0] decides, which
        // is the read permission because it is listed first in requestStoragePermissions.
        if (grantResults.isEmpty()) {
            finish()
        } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so storage access is checked again each time the screen comes
        // back.
        requestStoragePermissions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setTitleBarVisible(false)

        // 监听输入框状态改变
        phone_et.addTextChangedListener(inputWatcher)
        // Both fields share one watcher, and the watcher reads both fields itself, so a change in
        // either one updates the button.
        pswd_et.addTextChangedListener(inputWatcher)
        // 设置用户协议
        setupAgreementText()
    }

    private fun setupAgreementText() {
        val userPort = getString(R.string.user_port)
        val privacy = getString(R.string.privacy)
        // The sentence is joined from four string resources, and indexOf finds the two link texts
        // inside it below.
        val text = getString(R.string.click_check) + userPort + getString(R.string.and) + privacy

        // 创建一个SpannableString对象
        val spannableString = SpannableString(text)

        // 定义一个ClickableSpan 用户协议
        val userPortSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebActivity(1)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c4) // 设置文本颜色
            }
        }
        // indexOf returns the first match. For example, with a 5-character click_check, the span
        // runs from index 5 to 5 + userPort.length.
        spannableString.setSpan(userPortSpan, text.indexOf(userPort), text.indexOf(userPort) + userPort.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 定义一个ClickableSpan 隐私政策
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebActivity(2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c4) // 设置文本颜色
            }
        }
        // This is the same span setup as above, applied to the privacy text, and it opens
        // WebActivity with a from value of 2.
        spannableString.setSpan(privacySpan, text.indexOf(privacy), text.indexOf(privacy) + privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 将SpannableString设置到TextView中
        register_desc?.text = spannableString
        register_desc?.movementMethod = android.text.method.LinkMovementMethod.getInstance() // 使点击生效
    }

    private fun openWebActivity(from: Int) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("extra_from", from) // 1: 用户协议，2：隐私协议
        startActivity(intent)
    }

    // Unless both storage permissions are already granted, both are requested together with
    // request code 1.
    private fun requestStoragePermissions() {
        val permissionRead = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val permissionWrite = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        //开启时申请权限
        if (permissionWrite == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED) {
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1)
        }
    }

    private val inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // For example, phone "138" with an empty password keeps the button disabled. The
            // length rules are applied later, in attemptLogin.
            if (phone_et.text.isEmpty()) {
                loginBtn.isEnabled = false
                return
            }
            if (pswd_et.text.isEmpty()) {
                loginBtn.isEnabled = false
                return
            }
            loginBtn.isEnabled = true
        }
    }

    private fun attemptLogin() {
        val phone = phone_et.text.toString()
        // Check for a valid phone, if the user entered one.
        if (phone.length < 11 || phone.length > 15) {
            // The phone must be 11 to 15 characters inclusive. A failure here returns before the
            // password is checked.
            phoneError.text = getString(R.string.phone_num_error)
            phone_et.background = resources.getDrawable(R.drawable.edit_text_error)
            return
        } else {
            phoneError.text = ""
            phone_et.background = resources.getDrawable(R.drawable.edit_text_bg)
        }

        // The password must be 6 to 18 characters. Its error background goes on pswd_layout, not
        // on the field itself.
        if (pswd_et.text.length < 6 || pswd_et.text.length > 18) {
            pswdError.text = getString(R.string.pswd_tips)
            pswd_layout.background = resources.getDrawable(R.drawable.edit_text_error)
            return
        } else {
            pswdError.text = ""
            pswd_layout.background = resources.getDrawable(R.drawable.edit_text_bg)
        }
        // 登录请求
        initLoadingView()
        showLoading()
        // The first attempt always passes isRetry false, which selects md5Padded.
        requestLogin(phone, pswd_et.text.toString(), false)
    }

    // 先用一种编码登录，返回401时换另一种编码重试
    private fun requestLogin(phone: String, pswd: String, isRetry: Boolean) {
        val loginEncodePswd = if (isRetry) {
            CommonUtil.md5Upper(pswd)
        } else {
            CommonUtil.md5Padded(pswd)
        }
        // The last argument is the tag that onDestroy later disposes of.
        RequestApi.login(phone, loginEncodePswd, "", { okJson ->
            hideLoading()
            // The token and the user are both asserted non-null and stored before navigation.
            if (okJson?.code == 200) {
                // 缓存token
                UserSession.instance.setToken(okJson.data?.token!!)
                // 缓存用户信息
                UserSession.instance.setUser(okJson.data?.user!!)
                navigateToMain()
            } else {
                LogUtil.error(TAG, "msg:" + okJson?.message)
                // A 401 on the first try calls requestLogin again with isRetry true, so at most
                // two requests are made. hideLoading has already run, so the retry shows no
                // loading view.
                if (okJson?.code == 401 && isRetry) {
                    showToast(okJson.message!!)
                } else if (okJson?.code == 401) {
                    requestLogin(phone, pswd, true)
                } else {
                    showToast(okJson?.message!!)
                }
            }

        }, { throwable ->
            hideLoading()
            // The user sees a generic message, and the throwable's text goes only to the log.
            showToastRes(R.string.unknown_error)
            LogUtil.error(TAG, "msg:" + throwable.message)
        }, this::class.java.simpleName)
    }

    fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // finish removes the login screen, so pressing back from MainActivity does not return
        // here.
        finish()
    }

    // This handler and the three below take a View and return nothing, which is the signature XML
    // onClick attributes require.
    public fun findPswd(view: View) {
        val intent = Intent(this, FindPswdActivity::class.java)
        startActivity(intent)
    }

    public fun loginClick(view: View) {
        attemptLogin()
    }

    //注册新帐号
    public fun registerNow(view: View) {
        val intent = Intent(this, RegisterActivity::class.java)
        startActivity(intent)
    }

    // 快速登录
    public fun loginWithoutPswd(view: View) {
        val intent = Intent(this, LoginWithoutPswdActivity::class.java)
        startActivity(intent)
    }
}
