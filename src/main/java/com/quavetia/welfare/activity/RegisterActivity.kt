/*
 * Runs the sign-up screen, where the user enters a phone number, a verification code, a password
 * and an invite code, then registers. onCreate calls bindListeners, which disables the register
 * button, attaches the shared textWatcher to all four fields and builds the tappable agreement
 * text. sendVerifyCode and register first check the field lengths on the device, then call
 * RequestApi. Each RequestApi call passes javaClass.simpleName as its tag, so onDestroy can
 * dispose every pending call and stop verifyTimer. A successful register stores the token and user
 * in UserSession, closes every activity through App and opens MainActivity.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.CommonUtil
import app.util.LogUtil
import app.util.Prefs
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.response.OkJson
import com.quavetia.welfare.network.response.RegisterResponse
import java.util.Locale

class RegisterActivity : BaseActivity() {

    /**
     * Matches the clicked view against the back icon by identity, so only that icon closes the
     * screen; other views get only the base class handling.
     */
    override fun onClick(view: View?) {
        super.onClick(view)

        when (view) {
            findViewById<ImageView>(R.id.register_back_iv) -> {
                finish()
            }
        }
    }

    /**
     * The extra_from value tells WebActivity which page to show: 1 is passed from the
     * user-agreement link and 2 from the privacy link.
     */
    private fun openWebPage(type: Int) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("extra_from", type)
        startActivity(intent)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        setTitleBarVisible(false)

        bindListeners()
    }

    private fun setupAgreementText() {
        val user = resources.getString(R.string.user_port)
        val privacy = resources.getString(R.string.privacy)

        // Joins the prompt, the user-agreement term, the connector and the privacy term into one
        // string, so each term can be found again by indexOf for its span.
        val agree = getString(R.string.click_check) + user + getString(R.string.and) + privacy
        val agreeText = SpannableString(agree)

        val userPortClick = object : ClickableSpan() {
            override fun onClick(view: View?) {
                openWebPage(1)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c4)
            }
        }

        // Covers the first place the user-agreement term appears, from its start index up to start
        // plus its length, with end exclusive.
        agreeText.setSpan(userPortClick, agree.indexOf(user), agree.indexOf(user) + user.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyClick = object : ClickableSpan() {
            override fun onClick(view: View?) {
                openWebPage(2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c4)
            }
        }
        agreeText.setSpan(privacyClick, agree.indexOf(privacy), agree.indexOf(privacy) + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.register_desc)?.text = agreeText
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        findViewById<TextView>(R.id.register_desc)?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindListeners() {
        findViewById<ImageView>(R.id.register_back_iv).setOnClickListener(this)

        // Starts disabled because the watcher only runs after a field changes, and all four fields
        // begin empty.
        findViewById<Button>(R.id.register_btn).isEnabled = false
        findViewById<EditText>(R.id.phone_et).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.ver_et).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.pswd_et).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.invite_et).addTextChangedListener(textWatcher)

        setupAgreementText()
    }

    /**
     * On code 200, the returned number is written into invite_et, which also triggers textWatcher.
     * Any other code shows the server message as a toast. A network failure is only logged.
     */
    fun getInviteCode(view: View) {
        showLoading()
        RequestApi.inviteNum({ resp: OkJson<Int> ->
            hideLoading()
            if (resp.code != 200) {
                showToast(resp.message!!)
            } else {
                setInviteCode(resp.data)
                findViewById<EditText>(R.id.invite_et).setText(resp.data.toString())
            }
        }, { error: Throwable ->
            hideLoading()
            LogUtil.error(TAG, "invite num msg:${error.message}")
        }, javaClass.simpleName)
    }

    fun setInviteCode(data: Int?) {

    }

    fun loginNow(view: View) {
        navigateToLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        verifyTimer.cancel()
        RequestApi.disDisposables(javaClass.simpleName)
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is brought forward and
     * the activities above it are removed, and finish() also removes this screen.
     */
    fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * 字符数量监听
     */
    private val textWatcher = object : TextWatcher {
        // Checks the four fields in order and disables the button at the first empty one. The
        // button is enabled only when all four hold text; one space counts as text.
        override fun afterTextChanged(s: Editable?) {
            if (findViewById<EditText>(R.id.phone_et).text.isEmpty()) {
                findViewById<Button>(R.id.register_btn).isEnabled = false
                return
            }
            if (findViewById<EditText>(R.id.ver_et).text.isEmpty()) {
                findViewById<Button>(R.id.register_btn).isEnabled = false
                return
            }
            if (findViewById<EditText>(R.id.pswd_et).text.isEmpty()) {
                findViewById<Button>(R.id.register_btn).isEnabled = false
                return
            }

            if (findViewById<EditText>(R.id.invite_et).text.isEmpty()) {
                findViewById<Button>(R.id.register_btn).isEnabled = false
                return
            }

            findViewById<Button>(R.id.register_btn).isEnabled = true
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }


    /**
     * 注册
     */
    fun register(view: View) {
        // Accepts 11 to 15 characters inclusive, so a 10-character number is rejected and an
        // 11-character one passes. On a pass the error styling from an earlier attempt is cleared.
        val phone = findViewById<EditText>(R.id.phone_et)?.text.toString()
        if (phone.length < 11 || phone.length > 15) {
            findViewById<TextView>(R.id.phoneNumError).text = getString(R.string.phone_num_error)
            findViewById<LinearLayout>(R.id.phone_layout).background = resources.getDrawable(R.drawable.edit_text_error)
            return
        } else {
            findViewById<LinearLayout>(R.id.phone_layout).background = resources.getDrawable(R.drawable.edit_text_bg)
            findViewById<TextView>(R.id.phoneNumError).text = ""
        }
        // 大于18 或小于 6的测试
        if (findViewById<EditText>(R.id.pswd_et).text.length < 6 || findViewById<EditText>(R.id.pswd_et).text.length > 18) {
            findViewById<TextView>(R.id.pswdError).text = getString(R.string.pswd_tips)
            findViewById<EditText>(R.id.pswd_et).background = resources.getDrawable(R.drawable.edit_text_error)
            return
        } else {
            findViewById<EditText>(R.id.pswd_et).background = resources.getDrawable(R.drawable.edit_text_bg)
            findViewById<TextView>(R.id.pswdError).text = ""
            findViewById<TextView>(R.id.pswdAgainError).text = ""
        }

        initLoadingView()
        showLoading()
        // The arguments go to RequestApi in this order: phone, password after
        // CommonUtil.md5Padded, verification code, invite code. The loading view stays up until
        // one of the two callbacks hides it.
        RequestApi.register(phone, CommonUtil.md5Padded(findViewById<EditText>(R.id.pswd_et).text.toString()), findViewById<EditText>(R.id.ver_et).text.toString(), findViewById<EditText>(R.id.invite_et).text.toString(), { resp: OkJson<RegisterResponse> ->
            hideLoading()
            if (resp.code == 200) {
                //获取 token保存在全局变量中
                UserSession.setToken(resp.data!!.token!!)
                // Both data and its token and user are force-unwrapped, so a 200 response with any
                // of them null throws here.
                UserSession.setUser(resp.data!!.user!!)
                showToastRes(R.string.register_success)

                // Stores a flag keyed by the user id, for example id 42 gives the key
                // "42_register_now".
                Prefs.putBoolean(String.format(Locale.getDefault(), "%d_%s", resp.data?.user?.id, "register_now"), true)
                // Closes all open activities first, so MainActivity becomes the only screen once
                // goToMain starts it.
                App.getInstance()?.finishAllActivities()
                goToMain()
            } else if (resp.code == 400 && "验证码错误" == resp.message) {
                findViewById<TextView>(R.id.verCodeError).text = resp.message
                findViewById<EditText>(R.id.ver_et).background = resources.getDrawable(R.drawable.edit_text_error)

            } else {
                showToast(resp.message!!)
            }
        }, { error: Throwable ->
            hideLoading()
            LogUtil.error(TAG, "msg:${error.message}")
        }, javaClass.simpleName)
    }

    fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * 发送验证码
     */
    fun sendVerifyCode(view: View) {
        // Checks for an empty number first, then the same 11 to 15 range used by register, and
        // each check shows its own message.
        val phone = findViewById<EditText>(R.id.phone_et)?.text.toString()

        if (TextUtils.isEmpty(phone)) {
            findViewById<TextView>(R.id.phoneNumError).text = getString(R.string.enter_phone_num)
            findViewById<LinearLayout>(R.id.phone_layout).background = resources.getDrawable(R.drawable.edit_text_error)
            return
        } else if (phone.length < 11 || phone.length > 15) {
            findViewById<TextView>(R.id.phoneNumError).text = getString(R.string.phone_num_error)
            findViewById<LinearLayout>(R.id.phone_layout).background = resources.getDrawable(R.drawable.edit_text_error)
            return
        } else {
            findViewById<LinearLayout>(R.id.phone_layout).background = resources.getDrawable(R.drawable.edit_text_bg)
            findViewById<TextView>(R.id.phoneNumError).text = ""
        }

        // Disabled before the request so repeat taps cannot send a second code. It is turned back
        // on only on a failure; on success verifyTimer keeps it off until it finishes.
        findViewById<TextView>(R.id.send_ver_tv).isEnabled = false
        initLoadingView()
        showLoading()
        RequestApi.sendRegisterVerifyCode(phone, { resp: OkJson<String> ->
            hideLoading()
            if (resp.code != 200) {
                findViewById<TextView>(R.id.send_ver_tv).isEnabled = true
                findViewById<TextView>(R.id.phoneNumError).text = resp.message
            } else {
                verifyTimer.start()
                LogUtil.debug(TAG, resp.data.toString())
            }
        }, { error: Throwable ->
            hideLoading()
            findViewById<TextView>(R.id.send_ver_tv).isEnabled = true
            LogUtil.error(TAG, "msg:${error.message}")
            showToastRes(R.string.unknown_error)
        }, javaClass.simpleName)
    }


    /**
     * Start timer to count
     */
    private val verifyTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            findViewById<TextView>(R.id.send_ver_tv).text = getString(R.string.send_ver_code)
            findViewById<TextView>(R.id.send_ver_tv).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // The seconds are found by integer division, so 59,500 ms left shows as 59.
            findViewById<TextView>(R.id.send_ver_tv).text = getString(R.string.send_ver_code_again, millisUntilFinished / 1000)
        }
    }

}
