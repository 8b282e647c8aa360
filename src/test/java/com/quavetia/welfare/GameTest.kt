/*
 * Plays the game tab of MainActivity against StandInServer and GameSocket, which run rounds on
 * their own clock while each test waits on what the screen shows. The tests cover bets and their
 * payout, the player's record and a task prize claimed once, the settings switches, the recent
 * draws and live video, a pause, a login from another device, and a refunded bet. Every test makes
 * a fresh account credited with snowballs, opens the tab, and usually waits for a round taking
 * bets. Server-side state such as GameSocket.rounds, the seed and accounts is read or changed only
 * under StandInServer.lock, since the rounds keep changing it while the test runs.
 */
package com.quavetia.welfare

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.game.dialog.FailedDialog
import app.game.dialog.GameActivityDialog
import app.game.dialog.GameRecordDialog
import app.game.dialog.GameRuleDialog
import app.game.dialog.GameSettingsDialog
import app.game.dialog.GameSuccessDialog
import app.game.dialog.GameTipDialog
import app.game.dialog.PrizeDialog
import app.game.dialog.VideoDialog
import app.util.CommonUtil
import app.util.SoundManager
import com.quavetia.welfare.activity.LoginActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import standin.GameSocket
import standin.StandInServer
import java.time.Duration

// A phone's screen, so that the live picture and the barrage both have room on the tab
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class GameTest {

    @Before
    fun setUp() {
        Net.start()
        GameSocket.second = 150 // a round of 28 game seconds takes 4.2 s
        SoundManager.setLiveEnabled(true) // Prefs keeps the first test's preferences: start with the live switch on
    }

    @After
    fun tearDown() {
        // Closes what the test opened through Net, so no game connection from this test lingers
        // into the next.
        Net.closeAll()
    }

    /** A new user, logged in, with snowballs from a charge on the stand-in. */
    private fun player(phone: String, snowballs: Double): StandInServer.Account {
        // The charge is booked under the lock because rounds change accounts concurrently. The
        // returned Account is the server's own record, so its xueqiuCount later shows the
        // server-side balance.
        Net.newUser(phone)
        return synchronized(StandInServer.lock) {
            StandInServer.byPhone[phone]!!.also { StandInServer.credit(it, "xueqiu", "charge", snowballs) }
        }
    }

    /**
     * Launches MainActivity with the player logged in and taps game_view to switch to the game
     * tab.
     */
    private fun openGame(): MainActivity {
        val main = Net.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.game_view)!!.performClick()
        return main
    }


    /**
     * The balance label exactly as the screen formats it. For example, 90.0 becomes game_balance
     * with CommonUtil.formatDouble(90.0).
     */
    private fun balance(main: Activity, snowballs: Double) = main.getString(R.string.game_balance, CommonUtil.formatDouble(snowballs))

    /**
     * Requires the bet phase with at least 14 left on the countdown, so the clicks and their
     * replies land before betting closes.
     */
    private fun awaitBetting(main: Activity) = Net.await("a round taking bets") {
        main.text(R.id.gameTitle).endsWith(main.getString(R.string.game_phase_bet)) &&
            (main.text(R.id.countDownTime).toIntOrNull() ?: 0) >= 14
    }

    /**
     * The most recently shown dialog; tests identify which dialog opened by its class.
     */
    private fun latest(): Dialog? = ShadowDialog.getLatestDialog()

    private fun awaitResult(): Dialog {
        // Either dialog ends the wait, since winning or losing depends on the draw.
        Net.await("my result") { latest() is GameSuccessDialog || latest() is FailedDialog }
        return latest()!!
    }

    private fun row(list: RecyclerView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame, so the list lays out
        // The !! fails if the row is not laid out, for example when the list has fewer rows than
        // the position.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun row(dialog: Dialog, position: Int) = row(dialog.findViewById<RecyclerView>(R.id.recycler), position)

    @Test
    fun playARoundOnAppleAndGetTheResultAndTheBalance() {
        val me = player("13100000001", 100.0)
        val main = openGame()
        awaitBetting(main)
        // One click on appleLayout stakes 10, taking the balance from 100 to 90.
        main.findViewById<View>(R.id.appleLayout)!!.performClick()
        Net.await("my bet") { main.text(R.id.appleBetCount) == "10" && main.text(R.id.balanceLayout) == balance(main, 90.0) }
        // Apple holds the round's only bet, so the red share is 100% and the green share 0%.
        Net.await("the shares") { main.text(R.id.redProgressTv) == "100%" }
        assertEquals(100, main.findViewById<ProgressBar>(R.id.redProgress)!!.progress)
        assertEquals("0%", main.text(R.id.greenProgressTv))
        val barrage = main.findViewById<RecyclerView>(R.id.messageRecycler)!!
        Net.await("the barrage") { (barrage.adapter?.itemCount ?: 0) > 0 }
        assertEquals("押苹果 10雪球", row(barrage, 0).findViewById<TextView>(R.id.content).text.toString())

        val result = awaitResult()
        // The drawn type is read from the round GameSocket recorded last. Red, yellow and green
        // correspond to the apple, orange and xigua flags.
        val drawn = synchronized(StandInServer.lock) { GameSocket.rounds.last().get("type").asString }
        val flag = mapOf("red" to R.id.apple_flag, "yellow" to R.id.orange_flag, "green" to R.id.xigua_flag)[drawn]!!
        assertEquals(View.VISIBLE, result.findViewById<View>(flag).visibility)
        // apple pays back twice the stake
        assertEquals(drawn == "red", result is GameSuccessDialog)
        // A win pays 90 + 2 × 10 = 110; a loss leaves 90.
        val expected = if (drawn == "red") 110.0 else 90.0
        Net.await("the new balance") { main.text(R.id.balanceLayout) == balance(main, expected) }
        // Checks the server's account, not only the label.
        assertEquals(expected, me.xueqiuCount, 0.0)
    }

    @Test
    fun myRecordListsMyRoundAndATaskPrizeIsClaimedOnce() {
        val me = player("13100000002", 100.0)
        val main = openGame()
        awaitBetting(main)
        main.findViewById<View>(R.id.xiguaLayout)!!.performClick()
        awaitResult().dismiss()

        main.findViewById<View>(R.id.recordIv)!!.performClick()
        Net.await("my record") { latest() is GameRecordDialog }
        val record = latest()!!
        // Exactly one round is recorded, with its 10 staked in the xigua column.
        assertEquals(1, record.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        assertEquals("10", row(record, 0).findViewById<TextView>(R.id.xigua).text.toString())
        record.dismiss()

        // the first task (play one round) is complete: its prize is claimed, once
        val before = me.xueqiuCount
        main.findViewById<View>(R.id.activityIv)!!.performClick()
        Net.await("the tasks") { latest() is GameActivityDialog }
        // Row 0 is the first task. Its button claims the prize, shown as +5.0 and added to both
        // the account and the label.
        row(latest()!!, 0).findViewById<Button>(R.id.getBtn).performClick()
        Net.await("the prize") { latest() is PrizeDialog }
        assertEquals("+5.0", latest()!!.findViewById<TextView>(R.id.count).text.toString())
        assertEquals(before + 5.0, me.xueqiuCount, 0.0)
        assertEquals(balance(main, before + 5.0), main.text(R.id.balanceLayout))

        main.findViewById<View>(R.id.activityIv)!!.performClick()
        Net.await("the tasks again") { latest() is GameActivityDialog }
        // After the claim, the row's button is disabled.
        assertFalse(row(latest()!!, 0).findViewById<Button>(R.id.getBtn).isEnabled)
        var refused: String? = null
        // Asks the server for task 1 directly, past the disabled button, so the server's own
        // once-only check is exercised. The balance stays unchanged.
        RequestApi.getGameTaskPrize({ refused = it.message }, {}, "1", "test")
        Net.await("the second claim") { refused != null }
        assertEquals("已经领取过了", refused)
        assertEquals(before + 5.0, me.xueqiuCount, 0.0)
    }

    @Test
    fun settingsPersistAndOpenTheVideoAndTheRules() {
        player("13100000003", 0.0)
        val main = openGame()
        main.findViewById<View>(R.id.settingsIv)!!.performClick()
        val settings = latest() as GameSettingsDialog
        // Toggles music, effects and live once each; afterwards all three are off.
        for (id in listOf(R.id.musicSwitch, R.id.musicSwitch2, R.id.liveSwitch)) settings.findViewById<View>(id).performClick()
        assertFalse(SoundManager.isMusicEnabled() || SoundManager.isEffectEnabled() || SoundManager.isLiveEnabled())
        settings.dismiss()

        main.findViewById<View>(R.id.settingsIv)!!.performClick()
        val again = latest() as GameSettingsDialog
        for (id in listOf(R.id.musicSwitch, R.id.musicSwitch2, R.id.liveSwitch))
            // A reopened dialog reads the saved state: each switch shows settings_close.
            assertEquals(R.mipmap.settings_close, shadowOf(again.findViewById<ImageView>(id).drawable).createdFromResId)
        // blanceBtn opens VideoDialog and ruleBtn opens GameRuleDialog, each checked as the latest
        // dialog.
        again.findViewById<View>(R.id.blanceBtn).performClick()
        assertTrue(latest() is VideoDialog)
        again.findViewById<View>(R.id.ruleBtn).performClick()
        assertTrue(latest() is GameRuleDialog)
    }

    /**
     * The last ten draws as types, newest first, taken under the lock because rounds keep
     * appending to the list.
     */
    private fun recentDraws() = synchronized(StandInServer.lock) { GameSocket.rounds.takeLast(10).reversed().map { it.get("type").asString } }

    @Test
    fun theTabShowsTheRecentDrawsAndTheLivePictureWhileTheLiveSwitchIsOn() {
        player("13100000006", 0.0)
        // At least one draw must exist before the tab opens, so resultLayout has something to
        // show.
        Net.await("a draw") { recentDraws().isNotEmpty() }
        val before = recentDraws()
        val main = openGame()
        val draws = main.findViewById<LinearLayout>(R.id.resultLayout)!!
        Net.await("the recent draws") { draws.childCount > 0 }
        val balls = mapOf(R.mipmap.red_ball to "red", R.mipmap.yellow_ball to "yellow", R.mipmap.green_ball to "green")
        // Maps each ball's image resource back to its type; an unknown image yields null and fails
        // the comparison.
        val shown = (0 until draws.childCount).map { balls[shadowOf((draws.getChildAt(it) as ImageView).drawable).createdFromResId] }
        // A round may end between the snapshot and the screen's fetch, so the list from either
        // side of that edge is accepted.
        assertTrue(shown == before || shown == recentDraws())

        val video = main.findViewById<VideoView>(R.id.videoView)!!
        Net.await("the live picture") { video.visibility == View.VISIBLE }
        // With the live switch on, the video plays GameSocket.liveUrl().
        assertEquals(GameSocket.liveUrl(), shadowOf(video).videoURIString)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        main.findViewById<View>(R.id.settingsIv)!!.performClick()
        val settings = latest() as GameSettingsDialog
        // Switching live off hides and stops the video immediately, with no wait; switching it on
        // again shows and restarts it.
        settings.findViewById<View>(R.id.liveSwitch).performClick()
        assertEquals(View.GONE, video.visibility)
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
        settings.findViewById<View>(R.id.liveSwitch).performClick()
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
    }

    @Test
    fun aPauseShowsItsNoticeForTheCountdownAndStopsTheLivePictureUntilTheRoundsGoOn() {
        player("13100000007", 0.0)
        val pause = synchronized(StandInServer.lock) {
            // Setting the seed's pause every to 1, then waiting until GameSocket sets pausedUntil,
            // forces a pause. The finally restores 0 even when an assertion fails, so rounds
            // resume.
            GameSocket.seed.getAsJsonObject("pause").apply { addProperty("every", 1) }
        }
        val main = try {
            Net.await("a pause") { synchronized(StandInServer.lock) { GameSocket.pausedUntil } != null }
            val until = synchronized(StandInServer.lock) { GameSocket.pausedUntil!! }
            openGame().also { main ->
                Net.await("the pause notice") { main.findViewById<View>(R.id.clockTv)!!.visibility == View.VISIBLE }
                // The notice is game_pause, filled with the seed's message and pausedUntil
                // formatted by CommonUtil.formatMonthDayTime.
                assertEquals(main.getString(R.string.game_pause, pause.get("message").asString, CommonUtil.formatMonthDayTime(until)), main.text(R.id.clockTv))
                assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.countDownTime)!!.visibility)
                assertEquals(View.GONE, main.findViewById<View>(R.id.videoView)!!.visibility)
            }
        } finally {
            synchronized(StandInServer.lock) { pause.addProperty("every", 0) }
        }
        // Once pauses are off, the next round brings back the countdown and the video and hides
        // the notice.
        Net.await("the next round") {
            main.findViewById<View>(R.id.countDownTime)!!.visibility == View.VISIBLE &&
                main.findViewById<View>(R.id.clockTv)!!.visibility == View.GONE &&
                main.findViewById<View>(R.id.videoView)!!.visibility == View.VISIBLE
        }
    }

    @Test
    fun anotherDeviceSendsThisOneToTheLoginOnce() {
        player("13100000004", 0.0)
        val main = openGame()
        Net.await("a round") { main.text(R.id.gameTitle).isNotEmpty() }

        // A second connection for the same user ID under another deviceId; this device is expected
        // to be logged out.
        val other = OkHttpClient().newWebSocket(Request.Builder()
            .url(GameSocket.start() + "wsHandler/ID=${UserSession.userId}&deviceId=another").build(), object : WebSocketListener() {})
        val app = shadowOf(main.application)
        var login: String? = null
        // nextStartedActivity removes the Intent it returns, so the class name is kept in login
        // for the assertion below.
        Net.await("the login screen") { login = app.nextStartedActivity?.component?.className; login != null }
        assertEquals(LoginActivity::class.java.name, login)
        assertEquals(main.getString(R.string.account_login_in_other_device), ShadowToast.getTextOfLatestToast())
        assertNull(UserSession.user)
        assertTrue(main.isFinishing)

        // the socket stays down: past the reconnect delay there is no second logout
        Thread.sleep(2500)
        // Runs whatever the main looper queued during the sleep, such as a reconnect attempt,
        // before checking nothing followed.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(app.nextStartedActivity)
        // Still exactly one toast: the logout happened once.
        assertEquals(1, ShadowToast.shownToastCount())
        other.cancel()
    }

    @Test
    fun aBetAboveTheBalanceIsRefusedAndATakenBackBetIsRefunded() {
        val me = player("13100000005", 15.0)
        val main = openGame()
        awaitBetting(main)
        main.findViewById<View>(R.id.appleLayout)!!.performClick()
        // 15 − 10 leaves 5, so the second 10 stake is refused with a toast and the stake stays 10.
        Net.await("my bet") { main.text(R.id.appleBetCount) == "10" && main.text(R.id.balanceLayout) == balance(main, 5.0) }
        main.findViewById<View>(R.id.appleLayout)!!.performClick()
        assertEquals("雪球不足", Net.awaitToast())
        assertEquals("10", main.text(R.id.appleBetCount))

        // Tapping the placed bets asks for confirmation; sureBtn takes the bet back, refunding 10
        // to restore 15.
        main.findViewById<View>(R.id.bettingLayout)!!.performClick()
        (latest() as GameTipDialog).findViewById<View>(R.id.sureBtn).performClick()
        Net.await("the refund") { main.text(R.id.appleBetCount) == "0" && main.text(R.id.balanceLayout) == balance(main, 15.0) }
        assertEquals(View.GONE, main.findViewById<View>(R.id.bettingLayout)!!.visibility)
        assertEquals(15.0, me.xueqiuCount, 0.0)
    }
}
