/*
 * Drives the account screens under Robolectric against StandInServer. The screens covered are
 * password and SMS-code login, registration with an invite code, password reset, the agreement
 * links, and the logout on an unauthorized reply. Each test starts from Net.start() with storage
 * permissions granted and no user in UserSession. Helpers type into fields, click, and wait on the
 * screen or on the server's state. Verification codes are never known in advance: awaitCode reads
 * the one StandInServer stored for the phone, and wrong() derives a code that differs from it. A
 * screen's result is read as the activity it started.
 */
package com.quavetia.welfare

import android.Manifest
import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.quavetia.welfare.activity.FindPswdActivity
import com.quavetia.welfare.activity.LoginActivity
import com.quavetia.welfare.activity.LoginWithoutPswdActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.activity.RegisterActivity
import com.quavetia.welfare.activity.ResetPswdActivity
import com.quavetia.welfare.activity.WebActivity
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun setUp() {
        Net.start()
        // the user has granted storage, so the login screen asks for nothing
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Clears any user left over from an earlier test, so the null checks and logIn results
        // start from no session.
        UserSession.user = null
    }

    /**
     * The !! fails the test at once if the screen has no such view. setText replaces the field's
     * contents, so a retyped field holds only the new value.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    /**
     * Always differs from the real code: 000000 maps to 111111, and any other code, such as
     * 123456, maps to 000000.
     */
    private fun wrong(code: String) = if (code == "000000") "111111" else "000000"

    /**
     * The code is read from StandInServer, not from the screen, after waiting for the server to
     * record an entry for this phone.
     */
    private fun awaitCode(phone: String): String {
        Net.await("a code for $phone") { StandInServer.codes[phone] != null }
        return StandInServer.codes[phone]!!
    }

    /** Logs in through the login screen; returns the screen it opened, or null with the toast shown. */
    private fun logIn(phone: String, password: String): String? {
        // Clears earlier toasts so the wait below ends on this attempt's reply, not on the toast
        // of a previous logIn in the same test.
        ShadowToast.reset()
        val login = Net.launch(LoginActivity::class.java)
        login.type(R.id.phone_et, phone)
        login.type(R.id.pswd_et, password)
        login.click(R.id.loginBtn)
        // The wait ends on whichever comes first: a toast, which means a refusal, or a started
        // activity, which means success.
        Net.await("the login reply") { ShadowToast.getTextOfLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null }
        return Net.nextStarted(login)?.component?.className
    }

    /**
     * Creates the account through Net.newUser, then drops whatever session that left, so the next
     * screen starts logged out.
     */
    private fun registerUser(phone: String, password: String) {
        Net.newUser(phone, password)
        UserSession.user = null
    }

    @Test
    fun logInWithPassword() {
        val login = Net.launch(LoginActivity::class.java)
        // The button is disabled while nothing is typed; the next test shows that filling both
        // fields enables it.
        assertFalse(login.findViewById<TextView>(R.id.loginBtn)!!.isEnabled)
        // 13800000000 with password 123456 is never registered here, so login succeeds only
        // because that account already exists when Net.start() returns.
        assertEquals(MainActivity::class.java.name, logIn("13800000000", "123456"))
        assertEquals("13800000000", UserSession.user!!.phone)
        assertFalse(UserSession.token.isNullOrEmpty())
    }

    @Test
    fun loginRefusesBadInputAndWrongPassword() {
        val login = Net.launch(LoginActivity::class.java)
        // A seven-digit phone gets the phone_num_error text even though the button is enabled.
        login.type(R.id.phone_et, "1380000")
        login.type(R.id.pswd_et, "123456")
        assertTrue(login.findViewById<TextView>(R.id.loginBtn)!!.isEnabled)
        login.click(R.id.loginBtn)
        assertEquals(login.getString(R.string.phone_num_error), login.text(R.id.phoneError))
        // Once the phone is valid its error clears, and a five-character password gets the
        // pswd_tips text instead.
        login.type(R.id.phone_et, "13800000000")
        login.type(R.id.pswd_et, "12345")
        login.click(R.id.loginBtn)
        assertEquals("", login.text(R.id.phoneError))
        assertEquals(login.getString(R.string.pswd_tips), login.text(R.id.pswdError))

        // A refusal from the server: logIn returns null, the toast carries the server's message,
        // and no user is stored.
        assertNull(logIn("13800000000", "wrong-password"))
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast())
        assertNull(UserSession.user)
    }

    @Test
    fun logInWithSmsCode() {
        val screen = Net.launch(LoginWithoutPswdActivity::class.java)
        // Sending with an empty phone, then with a short one, each only sets phoneNumError.
        screen.click(R.id.send_ver_tv)
        assertEquals(screen.getString(R.string.enter_phone_num), screen.text(R.id.phoneNumError))
        screen.type(R.id.phone_et, "1380000")
        screen.click(R.id.send_ver_tv)
        assertEquals(screen.getString(R.string.phone_num_error), screen.text(R.id.phoneNumError))

        screen.type(R.id.phone_et, "13800000000")
        screen.click(R.id.send_ver_tv)
        val code = awaitCode("13800000000")
        // Either 60 or 59 is accepted because a second may tick before the check. The send button
        // stays disabled while the countdown runs.
        Net.await("the countdown") { screen.text(R.id.send_ver_tv) in listOf(60L, 59L).map { screen.getString(R.string.send_ver_code_again, it) } }
        assertFalse(screen.findViewById<TextView>(R.id.send_ver_tv)!!.isEnabled)

        // A wrong code is refused on the same screen through verCodeError; only then is the real
        // code entered and login completes.
        screen.type(R.id.ver_et, wrong(code))
        screen.click(R.id.register_btn)
        Net.await("the refusal") { screen.text(R.id.verCodeError) == "验证码错误" }
        screen.type(R.id.ver_et, code)
        screen.click(R.id.register_btn)
        assertEquals(MainActivity::class.java.name, Net.awaitStarted(screen).component!!.className)
        assertEquals("13800000000", UserSession.user!!.phone)
    }

    @Test
    fun registerWithInviteCode() {
        val screen = Net.launch(RegisterActivity::class.java)
        screen.type(R.id.phone_et, "13900000001")
        screen.click(R.id.send_ver_tv)
        val code = awaitCode("13900000001")
        // invite_et is filled asynchronously. Its number is kept to check that the new account
        // records it as fromUserNumber.
        screen.click(R.id.getInviteTv)
        Net.await("the invite code") { screen.text(R.id.invite_et).isNotEmpty() }
        val inviter = screen.text(R.id.invite_et).toInt()
        screen.type(R.id.pswd_et, "secret1")
        screen.type(R.id.ver_et, wrong(code))
        screen.click(R.id.register_btn)
        Net.await("the refusal") { screen.text(R.id.verCodeError) == "验证码错误" }

        screen.type(R.id.ver_et, code)
        screen.click(R.id.register_btn)
        assertEquals(MainActivity::class.java.name, Net.awaitStarted(screen).component!!.className)
        assertEquals(screen.getString(R.string.register_success), ShadowToast.getTextOfLatestToast())
        assertEquals("13900000001", UserSession.user!!.phone)
        assertEquals(inviter, UserSession.user!!.fromUserNumber)
    }

    @Test
    fun resetPasswordThenOnlyTheNewOneWorks() {
        registerUser("13900000002", "oldpass1")
        val find = Net.launch(FindPswdActivity::class.java)
        find.type(R.id.phoneEt, "13900000009") // not registered: no code is sent, the screen stays
        find.click(R.id.nextBtn)
        // The refusal shows in phoneNumError, and no next screen is started for an unregistered
        // phone.
        Net.await("the refusal") { find.text(R.id.phoneNumError) == "该手机号未注册" }
        assertNull(Net.nextStarted(find))
        find.type(R.id.phoneEt, "13900000002")
        find.click(R.id.nextBtn)
        // The Intent FindPswdActivity started is passed to Net.launch, so ResetPswdActivity opens
        // with whatever that screen put in it.
        val next = Net.awaitStarted(find)
        assertEquals(ResetPswdActivity::class.java.name, next.component!!.className)

        val reset = Net.launch(ResetPswdActivity::class.java, next)
        // The code is requested only after nextBtn accepts a registered phone, so it is awaited
        // here, once the reset screen is open.
        reset.type(R.id.ver_et, awaitCode("13900000002"))
        reset.type(R.id.pswd_et, "newpass1")
        reset.click(R.id.resetBtn)
        // The reset screen finishes itself when the server accepts the new password.
        Net.await("the reset") { reset.isFinishing }

        // The old password is refused and the new one logs in, showing the password was replaced.
        assertNull(logIn("13900000002", "oldpass1"))
        assertEquals(MainActivity::class.java.name, logIn("13900000002", "newpass1"))
    }

    @Test
    fun aRegistrationReplyCutOffAfterItsHeadersIsNoCrash() {
        val screen = Net.launch(RegisterActivity::class.java)
        // All four fields are filled so that the click goes as far as sending the registration.
        for ((id, text) in listOf(R.id.phone_et to "13900000008", R.id.ver_et to "000000", R.id.pswd_et to "secret1", R.id.invite_et to "1"))
            screen.type(id, text)
        Net.answer("user", Net.cutOff())
        // The click and the wait run inside failOnCrash, so a crash while handling the broken
        // reply fails the test. Hiding load_layout marks the failure as handled.
        Net.failOnCrash {
            screen.click(R.id.register_btn)
            Net.await("the failure") { screen.findViewById<View>(R.id.load_layout)!!.visibility == View.GONE }
        }
    }

    @Test
    fun agreementAndPrivacyOpenTheirPages() {
        val login = Net.launch(LoginActivity::class.java)
        val desc = login.findViewById<TextView>(R.id.register_desc)!!
        // The description text carries two clickable spans, in order: user agreement, then
        // privacy.
        val spans = (desc.text as Spanned).getSpans(0, desc.text.length, ClickableSpan::class.java)
        for ((span, page, title) in listOf(
                Triple(spans[0], "user_proxy.html", R.string.user_port_title),
                Triple(spans[1], "privacy.html", R.string.privacy_title))) {
            span.onClick(desc)
            // Each span's click starts WebActivity; that Intent is launched to inspect the page it
            // shows.
            val web = Net.launch(WebActivity::class.java, Net.nextStarted(login))
            assertEquals(web.getString(title), web.text(R.id.title_tv))
            // The page comes from the app's assets. The asset itself must exist and be non-empty,
            // not just the URL.
            assertEquals("file:///android_asset/$page", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            assertTrue(web.assets.open(page).readBytes().isNotEmpty())
        }
    }

    @Test
    fun unauthorizedReplyEndsTheSession() {
        // A user with a token the server will not accept, so the next authenticated request gets
        // an unauthorized reply.
        UserSession.user = User().apply { id = 1 }
        UserSession.setToken("stale")
        RequestApi.getUserInfo({ }, { }, "test")
        Net.await("the logout") { UserSession.user == null }
        // The login screen is started from the application context, so it is read from the App
        // shadow rather than from an activity.
        assertEquals(LoginActivity::class.java.name, shadowOf(App.instance).nextStartedActivity.component!!.className)
    }
}
