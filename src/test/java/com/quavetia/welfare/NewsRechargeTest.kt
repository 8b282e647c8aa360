package com.quavetia.welfare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.BooleanValue
import app.util.CommonUtil
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.activity.NewsDetailActivity
import com.quavetia.welfare.activity.RechargeActivity
import com.quavetia.welfare.activity.RechargeListActivity
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.NewsModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.orders
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class NewsRechargeTest {

    @Before
    fun setUp() {
        Net.start()
    }

    @After
    fun tearDown() {
        Net.closeAll()
    }

    /**
     * Advances the paused main looper by ms of simulated time, running posted tasks and delays
     * that fall due by then, such as panel animations and timed view updates.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Expected balance text for xuehua snowflakes, built from the same string resource and
     * formatter the screen uses, so the checks do not depend on the number format.
     */
    private fun balance(xuehua: Double) = RuntimeEnvironment.getApplication().getString(R.string.balance, CommonUtil.formatDouble(xuehua))

    /** Snowflakes from the tree (20, 10, 10 a day), claimed elsewhere: the session does not know. */
    private fun earnSnowflakes(claims: Int) {
        // Counts only successes, so a failed claim leaves done short and the await below fails
        // after its ten seconds instead of passing early.
        var done = 0
        repeat(claims) { RequestApi.applySnowTreePrize({ done++ }, {}, "test") }
        Net.await("the tree claims") { done == claims }
    }

    /** Opens the first article of the Home feed as a tap on its row does; returns the feed and the article. */
    private fun openArticle(): Pair<RecyclerView, NewsDetailActivity> {
        val main = Net.launch(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.newsRecycler)!!
        // The feed fills asynchronously; the extra 100 ms lets the RecyclerView lay out its rows
        // so that a view holder exists at position 0.
        Net.await("the news") { (list.adapter?.itemCount ?: 0) > 0 }
        idle(100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap only records an intent on the main screen's shadow; launching the detail from
        // that intent opens it with the same extra_news parcel the row sent.
        return list to Net.launch(NewsDetailActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    /**
     * Opens a detail for a hand-built model without going through the feed, so a test can choose
     * its id, URL and hasApplayPrize flag.
     */
    private fun detailOf(model: NewsModel) =
        Net.launch(NewsDetailActivity::class.java, Intent().putExtra("extra_news", model))

    /**
     * The claim happens before the article opens and the session is not told, so seeing a balance
     * of 20.0 shows the detail fetched it from the server. Claiming the article prize raises the
     * session's snowball count to 0.05. After 3.2 s of idling, the option text shows that value.
     * After a further 100 ms, the feed row behind the detail shows the gray hot icon as its flag.
     */
    @Test
    fun articleFromHomeLoadsShowsFreshBalancesAndItsPrizeIsClaimed() {
        Net.newUser("13600000001")
        earnSnowflakes(1)
        val (list, detail) = openArticle()
        val model = detail.intent.getParcelableExtra<NewsModel>("extra_news")!!
        val web = shadowOf(detail.findViewById<WebView>(R.id.newsWeb)!!)
        assertEquals(model.url, web.lastLoadedUrl)
        assertTrue(web.webViewClient is NewsDetailActivity.WebNavigationClient)
        Net.await("the balance") { detail.text(R.id.balanceTv) == balance(20.0) }

        detail.click(R.id.getSnowBallBtn)
        Net.await("the prize") { detail.text(R.id.getSnowBallBtn) == detail.getString(R.string.already_get) }
        assertEquals(0.05, UserSession.user!!.xueqiuCount!!, 1e-9)
        idle(3200)
        assertEquals(CommonUtil.formatDouble(0.05), detail.text(R.id.optionTv))
        idle(100)
        val flag = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.news_flag_iv)
        assertEquals(R.mipmap.gray_hot_icon, shadowOf(flag.drawable).createdFromResId)
    }

    /**
     * Article 15's prize is claimed through a direct request first, so the stale model's claim is
     * refused. The screen must still show the refusal toast, switch the button to the
     * already-claimed text and show 0.05 snowballs. Then, with no active network, opening the same
     * model toasts and never loads its page.
     */
    @Test
    fun aPrizeClaimedElsewhereShowsClaimedAndWithoutNetworkNothingLoads() {
        Net.newUser("13600000002")
        var claimed = false
        RequestApi.getPrize({ claimed = true }, {}, "15", "test")
        Net.await("the claim on another screen") { claimed }
        // a row loaded before that claim still says unclaimed: the server refuses, the screen shows it claimed
        val stale = NewsModel().apply { id = 15; url = StandInServer.absolute("pages/news/15"); hasApplayPrize = false }
        val detail = detailOf(stale)
        detail.click(R.id.getSnowBallBtn)
        assertEquals("已经领取过了", Net.awaitToast())
        assertEquals(detail.getString(R.string.already_get), detail.text(R.id.getSnowBallBtn))
        Net.await("the balance") { detail.text(R.id.optionTv) == CommonUtil.formatDouble(0.05) }

        // Clears the earlier toast, so the next check sees only what the offline screen raises.
        ShadowToast.reset()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
        val offline = detailOf(stale)
        // Read without waiting: the offline toast has already been raised by the time launch
        // returns from setup.
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(offline.findViewById<WebView>(R.id.newsWeb)!!).lastLoadedUrl)
    }

    /**
     * With a balance of 20 the reward panel opens with a count of 10. The pairs list each button
     * and the count it must then show, ending at 20, which is the whole balance. That tip
     * succeeds, its dialog shows 0.02 snowballs and the balance drops to 0. From 0 the next tip
     * opens the not-enough prompt, whose confirm button starts RechargeActivity.
     */
    @Test
    fun tipWithinTheBalanceSucceedsAndOneAboveItLeadsToRecharge() {
        Net.newUser("13600000003")
        earnSnowflakes(1)
        val (_, detail) = openArticle()
        Net.await("the balance") { detail.text(R.id.balanceTv) == balance(20.0) }
        detail.click(R.id.rewardBtn)
        // Lets the reward panel's show animation run before its visibility is checked.
        idle(400)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rewardLayout)!!.visibility)
        assertEquals("10", detail.text(R.id.count))
        for ((id, count) in listOf(R.id.minusIv to "10", R.id.tv100 to "100", R.id.plusIv to "200", R.id.minusIv to "100",
                R.id.minusIv to "100", R.id.tv10 to "10", R.id.plusIv to "20")) {
            detail.click(id)
            assertEquals(count, detail.text(R.id.count))
        }
        detail.click(R.id.rewardLayoutTv)
        Net.await("the tip") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("0.02", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.snowBallNum).text.toString())
        assertEquals(0.0, UserSession.user!!.xuehuaCount!!, 0.0)
        assertEquals(detail.getString(R.string.balance, CommonUtil.formatDouble(0.0, 4)), detail.text(R.id.balanceTv))
        // Closes the result dialog with its own button before the second attempt.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.getSnowBall).performClick()

        detail.click(R.id.rewardBtn)
        idle(400)
        detail.click(R.id.rewardLayoutTv)
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(detail.getString(R.string.blance_not_enough), prompt.findViewById<TextView>(R.id.titleTv).text.toString())
        prompt.findViewById<View>(R.id.sureBtn).performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun rechargeCreatesAnOrderForEachChannelAndThePaymentStaysUnpaid() {
        Net.newUser("13600000004")
        // A synchronized list, so the subscriber and the test thread can touch it without racing.
        val paid = Collections.synchronizedList(ArrayList<BooleanValue>())
        val watch = RxBus.toFlowable(BooleanValue::class.java).subscribe { paid.add(it) }
        val recharge = Net.launch(RechargeActivity::class.java)
        val userId = UserSession.user!!.id!!
        recharge.click(R.id.item1)
        idle(400)
        assertEquals("￥1.0", recharge.text(R.id.payNum))
        recharge.click(R.id.payBtn) // WeChat, chosen at the start
        Net.await("the wechat order") { synchronized(StandInServer.lock) { orders.any { it.get("userId").asInt == userId } } }
        idle(400)
        recharge.click(R.id.item3)
        recharge.click(R.id.alipayLayout)
        recharge.click(R.id.payBtn)
        Net.await("the alipay order") { synchronized(StandInServer.lock) { orders.count { it.get("userId").asInt == userId } == 2 } }
        val mine = synchronized(StandInServer.lock) { orders.filter { it.get("userId").asInt == userId } }
        // Compares channel and amount in creation order: the default channel with item 1 first,
        // then the switched channel with item 3.
        assertEquals(listOf("wechat" to 1.0, "alipay" to 50.0), mine.map { it.get("type").asString to it.get("amount").asDouble })
        Thread.sleep(300) // the Alipay task answers on a thread of its own
        idle(400)
        watch.dispose()
        assertTrue(paid.isEmpty())
        assertEquals("0.0", recharge.text(R.id.snowCountTv))
        recharge.click(R.id.optionTv)
        assertEquals(RechargeListActivity::class.java.name, shadowOf(recharge).nextStartedActivity.component!!.className)
        recharge.click(R.id.back_iv)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).resultCode)
    }

    /**
     * The 20 snowflakes are earned after the screen has loaded 0.0, so 20.0 only appears if the
     * posted success event makes it reload. A screen that saw a payment then returns RESULT_OK.
     */
    @Test
    fun aPaidRechargeReloadsTheBalanceAndReturnsOk() {
        Net.newUser("13600000005")
        val recharge = Net.launch(RechargeActivity::class.java)
        earnSnowflakes(1)
        RxBus.post(BooleanValue(true)) // what PayUtil posts when a payment succeeds
        Net.await("the reload") { recharge.text(R.id.snowCountTv) == "20.0" }
        recharge.click(R.id.back_iv)
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).resultCode)
    }

    /**
     * A new user first sees the empty note as the list's one row. Three claims (20 + 10 + 10 = 40)
     * and eight tips of 5 (8 × 5 = 40) make eleven ledger rows. The first page holds 10, and
     * scrolling to the end fetches the eleventh. The first row is a tip, shown as -5 with four
     * decimals.
     */
    @Test
    fun recordsShowTheSnowflakeLedgerPageByPageOrTheEmptyNote() {
        Net.newUser("13600000006")
        val empty = Net.launch(RechargeListActivity::class.java)
        Net.await("the empty note") {
            empty.findViewById<RecyclerView>(R.id.recycler)!!.findViewById<TextView>(R.id.tip)?.text?.toString() == "暂无充值记录"
        }

        earnSnowflakes(3)
        var tips = 0
        repeat(8) { RequestApi.reward({ tips++ }, {}, "1", 5, "test") }
        Net.await("the tips") { tips == 8 }
        val records = Net.launch(RechargeListActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recycler)!!
        Net.await("the first page") { list.adapter?.itemCount == 10 }
        idle(100)
        // One large scroll reaches the end, because the list stops at its last row.
        list.scrollBy(0, 100_000) // the last rows ask for the next page
        Net.await("the next page") { list.adapter?.itemCount == 11 }
        list.scrollBy(0, -100_000)
        idle(100)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("打赏文章", first.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(CommonUtil.formatDouble(-5.0, 4), first.findViewById<TextView>(R.id.rechargeTv).text.toString())
    }
}
