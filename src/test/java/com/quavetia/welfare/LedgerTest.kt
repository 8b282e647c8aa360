/*
 * Robolectric tests for the ledger screens: the snowball balance and its ledger, today's dividend
 * and the dividend list, commission earnings, friends and the rule list. Every test first creates
 * a user with Net.newUser. Most tests then build history, either through the app's own RequestApi
 * calls or by crediting StandInServer directly. Each test then launches a screen and waits with
 * Net.await until its list or text shows the expected figures. The Activity extensions scroll and
 * idle the main looper so a row is bound before it is read, and pullUp fakes the drag that asks
 * for the next page.
 */
package com.quavetia.welfare

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtil
import com.quavetia.welfare.activity.DividendActivity
import com.quavetia.welfare.activity.DividendListActivity
import com.quavetia.welfare.activity.EarningsActivity
import com.quavetia.welfare.activity.FriendActivity
import com.quavetia.welfare.activity.RuleListActivity
import com.quavetia.welfare.activity.SnowBallActivity
import com.quavetia.welfare.activity.SnowBallListActivity
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class LedgerTest {

    @Before
    fun setUp() {
        Net.start()
    }

    @After
    fun tearDown() {
        Net.closeAll()
    }

    /**
     * Every ledger screen is read through its RecyclerView with id recycler; the !! fails the test
     * at once if the screen lacks one.
     */
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler)!!
    /**
     * Reads 0 while no adapter is set, so an await on a row count keeps waiting until the adapter
     * arrives.
     */
    private fun Activity.rows() = list().adapter?.itemCount ?: 0
    /**
     * Scrolls to position i and idles the main looper first, since
     * findViewHolderForAdapterPosition only finds a row that is laid out; an unbound row fails the
     * !!.
     */
    private fun Activity.item(i: Int): View {
        list().scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        return list().findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun Activity.row(i: Int, id: Int) = item(i).findViewById<View>(id)!!
    /**
     * Expects the child with the given id to be a TextView; any other view type fails the cast.
     */
    private fun Activity.rowText(i: Int, id: Int) = (row(i, id) as TextView).text.toString()

    /** Scrolls to the end of the list and pulls it up, as a user does to load more. */
    private fun Activity.pullUp() {
        // Moves to the last row and lets the looper settle, so the drag starts from the end of the
        // list.
        list().scrollToPosition(rows() - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val layout = findViewById<View>(R.id.refreshLayout)!!
        val now = SystemClock.uptimeMillis()
        // A down at y 300, a move to 200 and an up at 100, all at x 50 with one time stamp, make a
        // 200-pixel upward drag sent straight to refreshLayout.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 100f))
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50f, y, 0))
    }

    /** Runs a request of the app's own and waits for its answer. */
    private fun done(what: String, request: (() -> Unit) -> Unit) {
        // Only the ok callback handed into request sets this flag; callers pass an empty failure
        // callback, so a failed request never ends the wait.
        var answered = false
        request { answered = true }
        Net.await(what) { answered }
    }

    /**
     * The first test expects one such claim to leave a balance of 0.5.
     */
    private fun claimSnowBall() = done("the snowball claim") { ok -> RequestApi.xueqiuApply({ ok() }, {}, "test") }

    /** Registers users invited by the given number, one after another; the last stays logged in. */
    private fun invitees(inviter: String, vararg phones: String) {
        // All codes are requested first and awaited together, so registration only starts once
        // StandInServer.codes holds a code for every phone.
        phones.forEach { RequestApi.sendRegisterVerifyCode(it, {}, {}, "test") }
        Net.await("the codes") { phones.all { StandInServer.codes[it] != null } }
        // Registrations run one at a time, each waiting for its answer, so invitees are created in
        // the given order with the password secret1 passed through md5Padded.
        for (phone in phones) done("the registration") { ok ->
            RequestApi.register(phone, CommonUtil.md5Padded("secret1"), StandInServer.codes[phone]!!, inviter, {
                UserSession.setToken(it.data!!.token!!)
                UserSession.setUser(it.data!!.user!!)
                ok()
            }, {}, "test")
        }
    }

    @Test
    fun snowBallBalanceIsReadFromTheServerAndTheHelpHasItsTitle() {
        Net.newUser("13400000001")
        claimSnowBall()
        val screen = Net.launch(SnowBallActivity::class.java)
        // The balance must come from the server: the expected text is the prefix followed by 0.5
        // formatted to 4 places.
        Net.await("the balance") { screen.text(R.id.mySnowBallNum) == "\uffe5" + CommonUtil.formatDouble(0.5, 4) }
        screen.findViewById<View>(R.id.howGetSnowBall)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals(screen.getString(R.string.how_to_get_snow_ball), dialog.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals(screen.getString(R.string.how_to_get_snow_ball_desc), dialog.findViewById<TextView>(R.id.contentTv).text.toString())
    }

    @Test
    fun snowBallLedgerTitlesRowsByTypeAndLoadsTheNextPageOnPullUp() {
        Net.newUser("13400000002")
        claimSnowBall()
        // Holding StandInServer.lock keeps these twenty credits from interleaving with other code
        // that takes the same lock.
        synchronized(StandInServer.lock) { // twenty game wins after the claim
            repeat(20) { StandInServer.credit(StandInServer.byPhone["13400000002"]!!, "xueqiu", "game", 1.0) }
        }
        val screen = Net.launch(SnowBallListActivity::class.java)
        // Worked: 21 entries exist, the claim plus 20 game credits; a first page of 20 newest rows
        // puts a game credit at row 0, and the claim only appears as row 20 after the pull-up.
        Net.await("the first page") { screen.rows() == 20 }
        assertEquals("游戏收益", screen.rowText(0, R.id.title))
        screen.pullUp()
        Net.await("the second page") { screen.rows() == 21 }
        assertEquals("雪花树-领取雪球", screen.rowText(20, R.id.title))
        assertEquals("+" + CommonUtil.formatDouble(0.5, 4), screen.rowText(20, R.id.snowBallCount))
    }

    @Test
    fun todaysDividendShowsItsFiguresAndTheRuleImageUntilATouch() {
        Net.newUser("13400000003")
        done("the dividend claim") { ok -> RequestApi.shareMoney({ ok() }, {}, "test") }
        val screen = Net.launch(DividendActivity::class.java)
        // Only totalDividend is awaited; the other figures are asserted right after it with no
        // wait, so the same update must fill them.
        Net.await("the detail") { screen.text(R.id.totalDividend) == CommonUtil.formatDouble(0.01, 4) + "元" }
        assertEquals(screen.getString(R.string.snow_ball_residual, CommonUtil.formatDouble(0.0, 4)), screen.text(R.id.leftSnowCount))
        assertEquals(CommonUtil.formatDouble(0.001, 4) + "元", screen.text(R.id.dividCash))
        // Day total and person count are only bounded below, by this user's 0.01 and by this one
        // person, after stripping the unit suffix.
        assertTrue(screen.text(R.id.dayDividendCount).removeSuffix("元").toDouble() >= 0.01)
        assertTrue(screen.text(R.id.plaformPersionCount).removeSuffix("人").toInt() >= 1)
        val image = screen.findViewById<ImageView>(R.id.showResult)!!
        // The image turns visible at once on the click, but its drawable arrives later, hence the
        // wait.
        screen.findViewById<View>(R.id.dividCashTv)!!.performClick()
        assertEquals(View.VISIBLE, image.visibility)
        Net.await("the rule image") { image.drawable != null }
        // A single ACTION_DOWN anywhere on the activity, here at (10, 10), must hide the image
        // with no idling in between.
        val now = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(View.GONE, image.visibility)
    }

    @Test
    fun dividendListShowsTheDailyDividendAndTheInviteRewardWithAMaskedPhone() {
        Net.newUser("13400000004")
        // Read before invitees replaces the session with the invitee.
        val number = UserSession.user!!.number!!
        invitees(number, "13400000005")
        // invitees left the invitee logged in, so the inviter logs back in before claiming and
        // reading its own dividends.
        Net.logIn("13400000004", "secret1")
        done("the dividend claim") { ok -> RequestApi.shareMoney({ ok() }, {}, "test") }
        val screen = Net.launch(DividendListActivity::class.java)
        // Two rows: the day's dividend first, then the +1 invite reward naming the invitee with
        // the middle four digits masked.
        Net.await("the dividends") { screen.rows() == 2 }
        assertEquals("现金分红", screen.rowText(0, R.id.title))
        assertEquals("邀请134****0005现金奖励", screen.rowText(1, R.id.title))
        assertEquals("+1", screen.rowText(1, R.id.rechargeTv))
    }

    @Test
    fun earningsShowTodaysCommissionsFromDirectAndIndirectFriendsClaims() {
        Net.newUser("13400000006")
        // The user invites 13400000007, who stays logged in; that friend's number then invites
        // 13400000008, giving the user one direct and one indirect friend.
        invitees(UserSession.user!!.number!!, "13400000007")
        val friend = UserSession.user!!.number!!
        claimSnowBall()
        done("a snowflake claim") { ok -> RequestApi.applySnowTreePrize({ ok() }, {}, "test") } // earns no commission
        invitees(friend, "13400000008")
        claimSnowBall()
        Net.logIn("13400000006", "secret1")
        val screen = Net.launch(EarningsActivity::class.java)
        Net.await("the commissions") { screen.rows() == 4 }
        fun snowBalls(amount: Double) = screen.getString(R.string.today_snow_ball, CommonUtil.formatDouble(amount, 4))
        assertEquals(screen.getString(R.string.friend_count, 2), screen.rowText(0, R.id.personCount))
        // Worked: each friend claimed 0.5; the direct tier pays 10%, 0.05, the indirect tier 5%,
        // 0.025, and the summary row adds them to 0.075.
        assertEquals(snowBalls(0.075), screen.rowText(0, R.id.snowCount))
        assertEquals(screen.getString(R.string.friend1, 10), screen.rowText(1, R.id.title))
        assertEquals(snowBalls(0.05), screen.rowText(1, R.id.totalSnowCount))
        assertEquals(screen.getString(R.string.friend2, 5), screen.rowText(2, R.id.title))
        assertEquals(snowBalls(0.025), screen.rowText(2, R.id.snowCount))
        // Read afresh on each call, since rebinding can put the footer into a different row view.
        fun footer() = ((screen.item(3) as ViewGroup).getChildAt(0) as TextView).text.toString()
        assertEquals(screen.getString(R.string.earnings_bottom_tip), footer())
        screen.list().adapter = screen.list().adapter // new holders: the footer moves into another row view
        assertEquals(screen.getString(R.string.earnings_bottom_tip), footer())
    }

    @Test
    fun earningsSumTheOneEntryTheServerSends() {
        Net.newUser("13400000012")
        // Replaces the server's answer for this user's todayCommissionDetail with one fixed friend
        // entry.
        Net.answer("user/${UserSession.user!!.id}/todayCommissionDetail", Net.reply(200,
            """[{"type":"friend","percent":0.1,"friendCount":3,"xueqiuCount":0.5,"totalXueqiuCount":2.0}]"""))
        val screen = Net.launch(EarningsActivity::class.java)
        // With one entry the list has three rows, and the summary row shows that entry's
        // friendCount 3 and totalXueqiuCount 2.0.
        Net.await("the commissions") { screen.rows() == 3 }
        assertEquals(screen.getString(R.string.friend_count, 3), screen.rowText(0, R.id.personCount))
        assertEquals(screen.getString(R.string.today_snow_ball, CommonUtil.formatDouble(2.0, 4)), screen.rowText(0, R.id.totalSnowCount))
    }

    @Test
    fun aLedgerReplyCutOffAfterItsHeadersIsNoCrash() {
        Net.newUser("13400000013")
        // The list request gets a reply that stops after its headers; the screen must hide
        // load_layout and not crash inside failOnCrash.
        Net.answer("transaction/xueqiuList", Net.cutOff())
        Net.failOnCrash {
            val screen = Net.launch(SnowBallListActivity::class.java)
            Net.await("the failure") { screen.findViewById<View>(R.id.load_layout)!!.visibility == View.GONE }
        }
    }

    @Test
    fun friendsAreTheInviteesNewestFirstAndPagedOnPullUp() {
        Net.newUser("13400000009")
        val number = UserSession.user!!.number!!
        // Worked: indices 0 to 20 format to 13400000101 through 13400000121, registered in that
        // order, so newest first puts 0121 at row 0 and leaves 0101 alone on the second page.
        invitees(number, *Array(21) { "134000001%02d".format(it + 1) })
        Net.logIn("13400000009", "secret1")
        val screen = Net.launch(FriendActivity::class.java)
        Net.await("the first page") { screen.rows() == 20 }
        assertEquals("134****0121", screen.rowText(0, R.id.phone))
        assertEquals("用户0121", screen.rowText(0, R.id.nickName))
        // Row 19 is the last row of the first page, so it has no divider; after paging, only row
        // 20 lacks one.
        assertEquals(View.GONE, screen.row(19, R.id.line).visibility)
        screen.pullUp()
        Net.await("the second page") { screen.rows() == 21 }
        assertEquals("134****0101", screen.rowText(20, R.id.phone))
        assertEquals(View.GONE, screen.row(20, R.id.line).visibility)
        // scrolled back up, the rows reuse the holders of the ends: only the last lacks a divider
        for (i in 19 downTo 0) assertEquals(View.VISIBLE, screen.row(i, R.id.line).visibility)
    }

    @Test
    fun welfareRulesAreListed() {
        Net.newUser("13400000010")
        val screen = Net.launch(RuleListActivity::class.java)
        Net.await("the rules") { screen.rows() == 5 }
        assertEquals("雪花树", screen.rowText(0, R.id.title))
        assertEquals("好友佣金", screen.rowText(2, R.id.title))
    }

    @Test
    fun emptyListsShowTheirTipAndAPullUpAsksForNothing() {
        Net.newUser("13400000011")
        val friends = Net.launch(FriendActivity::class.java)
        // An empty friend list still holds one row, the tip, so the wait is for a count of 1.
        Net.await("no friends") { friends.rows() == 1 }
        assertEquals("暂无好友", friends.text(R.id.tip))
        val dividends = Net.launch(DividendListActivity::class.java)
        // No view marks the end of the empty dividend load, so the test sleeps and idles to let
        // the first request finish before pulling up.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        dividends.pullUp() // no page came: nothing to continue from
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, dividends.rows())
    }
}
