package com.quavetia.welfare

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.util.CommonUtil
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** Points the app at the stand-in server and waits for its answers on the main looper. */
object Net {
    fun start() {
        System.setProperty("welfare.api.url", StandInServer.start())
    }

    // Robolectric's clock stands still, so the wait is counted in real sleeps (10 s in all).
    fun await(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Logs in through the app's own request, as the login screen does. */
    fun logIn(phone: String = "13800000000", password: String = "123456") {
        var done = false
        RequestApi.login(phone, CommonUtil.md5Padded(password), "", {
            UserSession.setToken(it.data!!.token!!)
            UserSession.setUser(it.data!!.user!!)
            done = true
        }, { fail(it.message) }, "test")
        await("the login") { done }
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun awaitStarted(activity: Activity): Intent {
        var intent: Intent? = null
        await("a started screen") { intent = nextStarted(activity); intent != null }
        return intent!!
    }

    fun awaitToast(): String {
        await("a toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()
}
