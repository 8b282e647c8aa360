package com.quavetia.welfare

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.Prefs
import com.quavetia.welfare.activity.AnswerListActivity
import com.quavetia.welfare.activity.CustomerActivity
import com.quavetia.welfare.activity.FeedBackActivity
import com.quavetia.welfare.activity.GpActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.network.RequestApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    @Before
    fun setUp() {
        Net.start()
    }

    @After
    fun tearDown() {
        Net.closeAll()
    }


    /**
     * As a member extension this takes precedence over Net's Activity.click in this class, so each
     * click costs about a second of real time.
     */
    private fun Activity.click(id: Int) {
        Thread.sleep(1001) // past the click throttle, which counts real time
        findViewById<View>(id)!!.performClick()
    }

    /** Types the feedback and sends it, as a user does on the feedback screen. */
    private fun send(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.feedBackEt)!!.setText(text)
        screen.click(R.id.commitBtn)
    }

    /**
     * Zero while no adapter is attached, so polls can start before the list is set up.
     */
    private fun rows(list: RecyclerView) = list.adapter?.itemCount ?: 0

    @Test
    fun customerServiceShowsTheContactCopiesItAndLeadsToFeedback() {
        Net.newUser("13300000001")
        val screen = Net.launch(CustomerActivity::class.java)
        // The contact text comes from the server, so it is polled until it arrives.
        Net.await("the contact") { screen.text(R.id.wxCode) == "微信号：welfare_kf01" }
        screen.click(R.id.copyBtn)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("welfare_kf01", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        screen.click(R.id.feedBackBtn)
        assertEquals(FeedBackActivity::class.java.name, Net.nextStarted(screen)?.component?.className)
    }

    @Test
    fun feedbackIsSentOnlyWithTextReportedAndTheScreenCloses() {
        Net.newUser("13300000002")
        val screen = Net.launch(FeedBackActivity::class.java)
        // The send button starts disabled and the hint visible; typing text enables the button and
        // hides the hint.
        assertFalse(screen.findViewById<View>(R.id.commitBtn)!!.isEnabled)
        screen.findViewById<EditText>(R.id.feedBackEt)!!.setText("页面加载太慢")
        assertTrue(screen.findViewById<View>(R.id.commitBtn)!!.isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.hintTv)!!.visibility)
        screen.click(R.id.commitBtn)
        Net.await("the screen to close") { screen.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // Sending is confirmed twice: by the toast and by a StatReporter log line that starts with
        // feedback: and contains the text.
        assertTrue(ShadowLog.getLogsForTag("StatReporter").any { it.msg.startsWith("feedback:") && "页面加载太慢" in it.msg })
    }

    @Test
    fun blankFeedbackIsRefusedAndTheScreenStaysWithTheText() {
        Net.newUser("13300000003")
        val screen = Net.launch(FeedBackActivity::class.java)
        ShadowToast.reset()
        // Spaces only: the button is enabled, but the send is refused without a toast. load_layout
        // going back to GONE marks the end of that attempt.
        send(screen, "   ")
        Net.await("the refusal") { screen.findViewById<View>(R.id.load_layout)!!.visibility == View.GONE }
        assertFalse(screen.isFinishing)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals("   ", screen.text(R.id.feedBackEt))
    }

    @Test
    fun theReplyToOwnFeedbackAppearsInTheReplies() {
        Net.newUser("13300000004")
        val screen = Net.launch(FeedBackActivity::class.java)
        send(screen, "希望增加夜间模式")
        Net.await("the screen to close") { screen.isFinishing }
        val feedback = Net.launch(FeedBackActivity::class.java)
        feedback.click(R.id.optionTv)
        val replies = Net.launch(AnswerListActivity::class.java, Net.nextStarted(feedback))
        val list = replies.findViewById<RecyclerView>(R.id.recycler)!!
        // until the replies arrive, the one row is the empty note
        Net.await("the reply") { rows(list) == 1 && list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.contentTv) != null }
        val content = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.contentTv)!!.text
        assertTrue(content.contains("希望增加夜间模式"))
    }

    @Test
    fun repliesLoadTheNextPageWhenPulledUpAtTheEnd() {
        Net.newUser("13300000005")
        var sent = 0
        repeat(41) { RequestApi.feedBack({ sent++ }, {}, "意见$it", "test") }
        // 41 is two full pages of 20 plus one, so the third load must add exactly one row.
        Net.await("41 feedbacks") { sent == 41 }
        val screen = Net.launch(AnswerListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler)!!
        Net.await("the first page") { rows(list) == 20 }
        for ((name, count) in listOf("the second page" to 40, "the third page" to 41)) {
            // Moves to the last row first, because the pull-up below only loads more at the end of
            // the list.
            list.scrollBy(0, 100_000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            pullUp(screen)
            Net.await(name) { rows(list) == count }
        }
    }

    /**
     * Drags up 200 px in two moves, from y 400 to 200, all at one timestamp, which the refresh
     * layout treats as a pull-up.
     */
    private fun pullUp(screen: Activity) {
        val layout = screen.findViewById<View>(R.id.refreshLayout)!!
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 200f,
                MotionEvent.ACTION_UP to 200f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }

    @Test
    fun gpPageShowsTheConfiguredTitleAndPageOrGpWithoutATitle() {
        Net.logIn()
        // Empties the stored page URL, so the value seen afterwards can only come from the system
        // config that MainActivity fetches.
        Prefs.putString("gp_url", "")
        Net.launch(MainActivity::class.java)
        Net.await("the system config") { Prefs.getString("gp_url", "") == StandInServer.absolute("pages/gp.html") }
        val gp = Net.launch(GpActivity::class.java)
        assertEquals("公益平台", gp.text(R.id.title_tv))
        assertEquals(StandInServer.absolute("pages/gp.html"), shadowOf(gp.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // With the stored title cleared, the page falls back to the GP title.
        Prefs.putString("gp_TITLE", "")
        assertEquals("GP", Net.launch(GpActivity::class.java).text(R.id.title_tv))
    }
}
