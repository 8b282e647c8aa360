package com.quavetia.welfare

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.model.EmptyHolderTwo
import app.util.CommonUtil
import com.airbnb.lottie.LottieAnimationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quavetia.welfare.activity.DividendActivity
import com.quavetia.welfare.activity.EarningsActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.activity.RuleListActivity
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WelfareTest {

    @Before
    fun setUp() {
        Net.start()
    }

    @After
    fun tearDown() {
        Net.closeAll()
    }

    private fun Activity.enabled(id: Int) = findViewById<View>(id)!!.isEnabled

    private fun welfareTab(): MainActivity {
        val main = Net.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.welfare_view)!!.performClick()
        return main
    }

    /** Clicks as a user would (past the click throttle) and lets the reward animation finish. */
    private fun Activity.claim(id: Int) {
        Thread.sleep(1001)
        findViewById<View>(id)!!.performClick()
        // A claim ends either in a reward in cashTv or, when refused, in a toast.
        Net.await("the claim reply") { findViewById<TextView>(R.id.cashTv)!!.text.isNotEmpty() || ShadowToast.getTextOfLatestToast() != null }
        // Advances the paused main looper three seconds so the reward animation's timers run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Cleared so the next claim's wait cannot pass on this reward's text.
        findViewById<TextView>(R.id.cashTv)!!.text = ""
    }

    @Test
    fun snowflakesFromLanternsAndButtonUntilTheDayIsDone() {
        Net.newUser("13700000001")
        val main = welfareTab()
        Net.await("the tree") { main.enabled(R.id.getSnowFlowerTv) }
        main.claim(R.id.lantern1)
        // One lantern gives 20 snowflakes, shown with four decimals.
        assertEquals(CommonUtil.formatDouble(20.0, 4), main.text(R.id.snowCount))
        main.claim(R.id.getSnowFlowerTv)
        main.claim(R.id.lantern3)
        // The button and the third lantern add 20 more, to 40, which the session's user also
        // holds; the button is then off for the day.
        assertEquals(CommonUtil.formatDouble(40.0, 4), main.text(R.id.snowCount))
        assertEquals(40.0, UserSession.user!!.xuehuaCount!!, 0.0)
        assertFalse(main.enabled(R.id.getSnowFlowerTv))
    }

    @Test
    fun snowballsOncePerDay() {
        Net.newUser("13700000002")
        val main = welfareTab()
        Net.await("the tree") { main.enabled(R.id.getSnowBallTv) }
        main.claim(R.id.getSnowBallTv)
        // One claim gives 0.5 snowballs and turns the button off.
        assertEquals(CommonUtil.formatDouble(0.5, 4), main.text(R.id.snowBallCount))
        assertFalse(main.enabled(R.id.getSnowBallTv))
    }

    @Test
    fun dividendCountsDownItsDaysAndIsRefusedWithoutDays() {
        Net.newUser("13700000003")
        val main = welfareTab()
        Net.await("the tree") { main.enabled(R.id.getBtn) }
        main.claim(R.id.getBtn)
        assertEquals("今日已领", main.text(R.id.getBtn))
        assertFalse(main.enabled(R.id.getBtn))
        // The description ends with the dividend trial days left, 6 here.
        assertTrue(main.text(R.id.descTv).endsWith("分红体验6天"))

        Net.logIn() // the seed user has no dividend days left
        // Clears earlier toasts so the check below reads only the refusal.
        ShadowToast.reset()
        val refused = welfareTab()
        Net.await("the tree") { refused.enabled(R.id.getBtn) }
        refused.claim(R.id.getBtn)
        // With no days left the claim is refused with a toast saying the dividend trial has ended.
        assertEquals("分红体验已结束", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingMidClaimNeitherCrashesNorLeavesTheTabListening() {
        Net.newUser("13700000005")
        // The controller is kept so the activity can be paused, stopped and destroyed by hand.
        val controller = Net.controller(MainActivity::class.java)
        val main = controller.get()
        main.findViewById<View>(R.id.welfare_view)!!.performClick()
        Net.await("the tree") { main.enabled(R.id.getBtn) }
        // Claims by hand, without claim()'s three-second idle, so the tab is destroyed while its
        // reward animation still runs.
        Thread.sleep(1001)
        main.findViewById<View>(R.id.getBtn)!!.performClick()
        Net.await("the claim reply") { main.text(R.id.cashTv).isNotEmpty() }
        // Tears the activity down mid-animation and lets its pending callbacks run inside
        // Net.failOnCrash.
        Net.failOnCrash {
            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the lanterns' 500 ms wait ends
        }
        // today's dividend is claimed, so the refresh event would reload the user's details
        Net.answer("user/${UserSession.userId}", Net.reply(200, """{"id":${UserSession.userId},"name":"late"}"""))
        // Posts the refresh event after the tab is gone; idling, waiting a real second for the
        // reply and idling again give a still-subscribed tab time to apply the late user.
        RxBus.post(EmptyHolderTwo())
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // The name stays unchanged only if the destroyed tab no longer acted on the event.
        assertNotEquals("late", UserSession.user!!.name)
    }

    @Test
    fun lowMemoryBeforeTheTabsHaveTheirViews() {
        // Passes if onLowMemory does not throw while the tabs have no views.
        Net.logIn()
        // created, not yet started: the tabs' fragments are added but have no views
        Net.controller(MainActivity::class.java, setup = false).create().get().onLowMemory()
    }

    @Test
    fun rulesEarningsAndDividendOpenAndTheTabReloadsOnReturn() {
        Net.newUser("13700000004")
        val main = welfareTab()
        Net.await("the tree") { main.enabled(R.id.getSnowBallTv) }
        // Each link must start its screen; the intent is popped for all but DividendActivity,
        // whose two intents stay queued so one can later be returned as a result.
        for ((id, screen) in listOf(R.id.ruleTv to RuleListActivity::class.java, R.id.tv1 to EarningsActivity::class.java,
                R.id.yongjinTv to EarningsActivity::class.java, R.id.tv2 to DividendActivity::class.java,
                R.id.fenhongTv to DividendActivity::class.java)) {
            Thread.sleep(1001)
            main.findViewById<View>(id)!!.performClick()
            assertEquals(screen.name, shadowOf(main).peekNextStartedActivity()?.component?.className)
            if (screen != DividendActivity::class.java) shadowOf(main).nextStartedActivity
        }
        // the snowballs are claimed elsewhere while the dividend screen is open
        var claimed = false
        // Calls the snowball claim directly, bypassing the tab.
        RequestApi.xueqiuApply({ claimed = true }, {}, "test")
        Net.await("the other claim") { claimed }
        // Returning RESULT_OK from the dividend screen must reload the tab, which then sees the
        // snowballs claimed and disables their button.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, null)
        Net.await("the reload") { !main.enabled(R.id.getSnowBallTv) }
    }

    @Test
    fun treeAnimationDrawsItsFrames() {
        Net.logIn()
        val frame = welfareTab().findViewById<View>(R.id.frame)!!
        // Redraws the tree frame until some pixel is not 0, that is, until an animation frame has
        // been drawn.
        Net.await("a frame") {
            val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
            frame.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            pixels.any { it != 0 }
        }
    }

    @Test
    fun inviteTabShowsTheCodeAScannableQrCodeAndTheAnimation() {
        Net.logIn()
        val main = Net.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.invite_view)!!.performClick()
        val animation = main.findViewById<LottieAnimationView>(R.id.animationView)!!
        // The animation runs at once, while its composition is still loading.
        assertTrue(animation.isAnimating)
        Net.await("the animation") { animation.composition != null }
        // The logged-in seed user's invite code is 100001.
        assertEquals(main.getString(R.string.my_invite_code, "100001"), main.text(R.id.inviteCode))
        val qr = main.findViewById<ImageView>(R.id.qrCode)!!
        Net.await("the QR code") { qr.drawable is BitmapDrawable }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        // The QR image must be square; its pixels are decoded with ZXing and the text must end
        // with the same invite number.
        assertEquals(bitmap.width, bitmap.height)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertTrue(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text.endsWith("number=100001"))
    }

    @Test
    fun shareButtonsAnswerWithoutTheAppsAndClose() {
        Net.logIn()
        val main = Net.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.invite_view)!!.performClick()
        // The share apps are not installed here, so each button must toast its install message and
        // close the popup, which is opened afresh for each button.
        for ((button, message) in listOf(R.id.wxTv to R.string.wx_install, R.id.circleTv to R.string.wx_install,
                R.id.qqTv to R.string.qq_install)) {
            main.findViewById<View>(R.id.linkInvite)!!.performClick()
            val popup = shadowOf(main.application).latestPopupWindow!!
            assertTrue(popup.isShowing)
            popup.contentView.findViewById<View>(button).performClick()
            assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast())
            assertFalse(popup.isShowing)
        }
    }
}
