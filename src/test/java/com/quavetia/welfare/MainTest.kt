/*
 * Robolectric tests for MainActivity: the home news feed with refresh, paging and its cache across
 * restarts, the mine tab's balances and entries, system messages with their unread dot, and tab
 * switching. setUp starts Net, logs in the default user and resets SysMessageCache's last read
 * time to 0, so every test starts from the same session and read time. Lists are read through rows
 * and row, where row first lets the main looper run so that a holder exists.
 */
package com.quavetia.welfare

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtil
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.quavetia.welfare.activity.CustomerActivity
import com.quavetia.welfare.activity.ExchangeActivity
import com.quavetia.welfare.activity.FriendActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.activity.NewsDetailActivity
import com.quavetia.welfare.activity.RechargeActivity
import com.quavetia.welfare.activity.SchoolActivity
import com.quavetia.welfare.activity.SettingsActivity
import com.quavetia.welfare.activity.ShareMoneyV2Activity
import com.quavetia.welfare.activity.SnowBallActivity
import com.quavetia.welfare.activity.SysMsgActivity
import com.quavetia.welfare.activity.UserInfoActivity
import com.quavetia.welfare.app.SysMessageCache
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.model.NewsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainTest {

    @Before
    fun setUp() {
        Net.start()
        Net.logIn()
        SysMessageCache.instance.saveLastReadTime(0)
    }

    @After
    fun tearDown() {
        Net.closeAll()
    }

    /**
     * Reads 0 until the adapter is set, so awaits on a count wait through the first load.
     */
    private fun rows(list: RecyclerView) = list.adapter?.itemCount ?: 0

    private fun row(list: RecyclerView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame, so the list lays out
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun title(list: RecyclerView, position: Int) =
        row(list, position).findViewById<TextView>(R.id.news_title).text.toString()

    @Test
    fun homeFeedMergesRefreshesLoadsMoreAndIsCachedAcrossStarts() {
        // controller keeps the ActivityController, so the test can later pause, stop and destroy
        // this activity.
        val controller = Net.controller(MainActivity::class.java)
        val main = controller.get()
        val list = main.findViewById<RecyclerView>(R.id.newsRecycler)!!
        Net.await("the first page of news") { rows(list) == 20 }
        // the two "top" items lead, then the recommended ones, each by id descending
        assertTrue(title(list, 0).endsWith("第15期"))
        assertTrue(title(list, 1).endsWith("第3期"))
        assertTrue(title(list, 2).startsWith("推荐："))

        // nextStartedActivity captures the intent without running it; row 0 must carry its
        // NewsModel with id 15 as extra_news.
        row(list, 0).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(15, detail.getParcelableExtra<NewsModel>("extra_news")!!.id)

        // Worked: a refresh takes the list from 20 to 23 rows, and row 0's first child shows the
        // news_update text for 2.
        main.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)!!.startRefresh()
        Net.await("the refresh") { rows(list) == 23 }
        assertEquals(main.getString(R.string.news_update, 2), ((row(list, 0) as ViewGroup).getChildAt(0) as TextView).text)

        // A scroll far past the end asks for the next home page, taking the count to 25.
        list.scrollBy(0, 100_000)
        Net.await("the next home page") { rows(list) == 25 }

        controller.pause().stop().destroy()
        // The new activity is only created and started, and its count is read with no wait, so its
        // 24 rows must come from the stored cache, one fewer than the 25 on screen.
        val again = Net.controller(MainActivity::class.java, setup = false).create().start().get()
        assertEquals(24, rows(again.findViewById(R.id.newsRecycler)!!))
    }

    @Test
    fun aHomePageArrivingAfterTheViewIsGoneIsKept() {
        // The reply is held back 500 ms so it lands after the home fragment is detached.
        Net.answer("news/homeList", Net.reply(200, """[{"id":99,"title":"迟到","level":"normal"}]""").setBodyDelay(500, TimeUnit.MILLISECONDS))
        val main = Net.launch(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.newsRecycler)!!
        // The list was found before the detach; the wait checks that this same view's adapter
        // still receives the late page.
        val home = main.supportFragmentManager.findFragmentById(R.id.home_fragment)!!
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        Net.await("the late home page") { rows(list) == 11 } // with the 10 recommended ones
    }

    @Test
    fun mineShowsFreshBalancesOpensEachEntryAndTheUnreadDot() {
        // Zeroing the session copy makes the later 5.5 show that the mine tab read a fresh
        // balance.
        UserSession.user!!.xueqiuCount = 0.0
        val main = Net.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.mine_view)!!.performClick()
        assertTrue(main.isCurrentTab(3))
        Net.await("the balances") { main.findViewById<TextView>(R.id.snowBallNum)!!.text.toString() == CommonUtil.formatDouble(5.5) }
        assertEquals(CommonUtil.formatDouble(100.0), main.findViewById<TextView>(R.id.cashNum)!!.text.toString())
        assertEquals("福利官方", main.findViewById<TextView>(R.id.nickName)!!.text.toString())
        Net.await("the unread dot") { main.findViewById<View>(R.id.hotPointIv)!!.visibility == View.VISIBLE }

        // nextStartedActivity removes the newest started intent, so each assertion sees only its
        // own click's start.
        for ((id, screen) in listOf(R.id.schoolView to SchoolActivity::class.java, R.id.nickName to UserInfoActivity::class.java,
                R.id.avatarIv to UserInfoActivity::class.java, R.id.snowNum to UserInfoActivity::class.java,
                R.id.exChangeView to ExchangeActivity::class.java, R.id.customView to CustomerActivity::class.java,
                R.id.friendView to FriendActivity::class.java, R.id.settingsView to SettingsActivity::class.java,
                R.id.cashLayout to RechargeActivity::class.java, R.id.snowBallLayout to SnowBallActivity::class.java,
                R.id.shareMoneyView to ShareMoneyV2Activity::class.java, R.id.optionIv to SysMsgActivity::class.java)) {
            Thread.sleep(1001) // past the click throttle, which counts real time
            main.findViewById<View>(id)!!.performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity?.component?.className)
        }
        // The loop's last click opened SysMsgActivity, after which the dot must be gone.
        assertEquals(View.GONE, main.findViewById<View>(R.id.hotPointIv)!!.visibility)
    }

    @Test
    fun systemMessagesShowNewestFirstAndAreMarkedRead() {
        // Launching the main screen fills SysMessageCache; opening SysMsgActivity must clear
        // hasUnread with no wait.
        Net.launch(MainActivity::class.java)
        Net.await("the messages") { SysMessageCache.instance.messages.isNotEmpty() }
        assertTrue(SysMessageCache.instance.hasUnread)
        val screen = Net.launch(SysMsgActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler)!!
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("活动通知", row(list, 0).findViewById<TextView>(R.id.title).text.toString())
        assertFalse(SysMessageCache.instance.hasUnread)
    }

    @Test
    fun eachTabShowsItsFragment() {
        val main = Net.launch(MainActivity::class.java)
        val tabs = listOf(R.id.home_view to R.id.home_fragment, R.id.invite_view to R.id.invite_fragment,
                R.id.welfare_view to R.id.welfare_fragment, R.id.mine_view to R.id.me_fragment)
        // Tabs are in index order, so clicking the i-th view must make tab i current and leave
        // only its fragment visible.
        for ((index, tab) in tabs.withIndex()) {
            main.findViewById<View>(tab.first)!!.performClick()
            assertTrue(main.isCurrentTab(index))
            for (other in tabs) {
                val shown = main.findViewById<View>(other.second)!!.visibility == View.VISIBLE
                assertEquals(other == tab, shown)
            }
        }
    }
}
