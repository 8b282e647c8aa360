package com.quavetia.welfare

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util.CommonUtil
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.GameSocket
import standin.StandInServer

/** Points the app at the stand-in server and waits for its answers on the main looper. */
object Net {
    fun start() {
        System.setProperty("welfare.api.url", StandInServer.start())
        System.setProperty("welfare.ws.url", GameSocket.start())
        standIn?.let { StandInServer.server!!.dispatcher = it }
        standIn = null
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

    /** Registers a new user through the app's own requests and keeps it logged in. */
    fun newUser(phone: String, password: String = "secret1") {
        RequestApi.sendRegisterVerifyCode(phone, {}, {}, "test")
        await("a code for $phone") { StandInServer.codes[phone] != null }
        var done = false
        RequestApi.register(phone, CommonUtil.md5Padded(password), StandInServer.codes[phone]!!, null, {
            UserSession.setToken(it.data!!.token!!)
            UserSession.setUser(it.data!!.user!!)
            done = true
        }, { fail(it.message) }, "test")
        await("registration") { done }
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

    private var standIn: Dispatcher? = null

    /** Until the next start, a request to the stand-in's [path] (after v1/) gets [response] instead. */
    fun answer(path: String, response: MockResponse) {
        val server = StandInServer.server!!
        val real = standIn ?: server.dispatcher.also { standIn = it }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestUrl!!.encodedPath() == "/v1/$path") response else real.dispatch(request)
        }
    }

    /** A reply in the stand-in's envelope; [data] is JSON text. */
    fun reply(code: Int, data: String = "null", message: String = "") = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody("""{"code":$code,"message":"$message","data":$data}""")

    /** A reply cut off after its headers: the app gets a network error with no message. */
    fun cutOff(): MockResponse = MockResponse().setHeader("Transfer-Encoding", "chunked").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END)

    /** Runs [block]; an error that reaches this thread's uncaught handler meanwhile fails it, as it ends the app on a device. */
    fun failOnCrash(block: () -> Unit) {
        var crash: Throwable? = null
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = crash ?: e }
        try {
            block()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        crash?.let { throw it }
    }

    private val launched = ArrayList<ActivityController<*>>()

    /** Builds a screen (set up unless asked not to), to be closed by closeAll. */
    fun <T : Activity> controller(cls: Class<T>, intent: Intent? = null, setup: Boolean = true): ActivityController<T> {
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        launched.add(controller)
        return if (setup) controller.setup() else controller
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T = controller(cls, intent).get()

    /** Closes every screen still open, as leaving the app does (animations stop on pause). */
    fun closeAll() {
        launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        launched.clear()
    }
}

fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
