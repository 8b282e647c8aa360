/*
 * Robolectric tests for the exchange shop and its history, cash withdrawal, the school page and
 * settings. Balances are set through give, which credits StandInServer under its lock. Results are
 * checked both on screen and in the state kept by StandInServer and Shop. When a screen starts
 * another, the test takes that intent with Net.nextStarted and launches it, so the second screen
 * gets its extras. Native graphics mode gives bitmaps real pixels for the school test to sample.
 */
package com.quavetia.welfare

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.game.dialog.ShareMoneyDialog
import app.util.Prefs
import com.quavetia.welfare.activity.ExchangeActivity
import com.quavetia.welfare.activity.FindPswdActivity
import com.quavetia.welfare.activity.GpActivity
import com.quavetia.welfare.activity.LoginActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.activity.SchoolActivity
import com.quavetia.welfare.activity.SettingsActivity
import com.quavetia.welfare.activity.ShareMoneyV2Activity
import com.quavetia.welfare.activity.WebActivity
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.NewsModel
import com.quavetia.welfare.network.params.ChargeCardParam
import io.realm.Realm
import org.json.JSONArray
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Shop
import standin.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MissingScreensTest {

    @Before
    fun setUp() {
        Net.start()
    }

    @After
    fun tearDown() {
        Net.closeAll()
    }

    /**
     * Works on any view, so rows and card children are read the same way as whole activities.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.recycler)!!.adapter?.itemCount ?: 0

    private fun Activity.row(position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame, so the list lays out
        return findViewById<RecyclerView>(R.id.recycler)!!.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Sets up a balance through the stand-in's own ledger. */
    private fun give(phone: String, kind: String, type: String, amount: Double) = synchronized(StandInServer.lock) {
        // The phone must already be registered with Net.newUser, or byPhone's !! fails.
        StandInServer.credit(StandInServer.byPhone[phone]!!, kind, type, amount)
    }

    @Test
    fun exchangedCardsShowInTheHistoryWithTheirNumbersToCopy() {
        Net.newUser("13200000001")
        give("13200000001", "xueqiu", "activity", 250.0)
        val exchange = Net.launch(ExchangeActivity::class.java)
        // Both the four goods and a filled balance line are needed before either is read.
        Net.await("the goods") { exchange.rows() == 4 && exchange.text(R.id.mySnowBall).isNotEmpty() }
        assertEquals("我的雪球：250", exchange.text(R.id.mySnowBall))
        val card = exchange.row(0)
        assertEquals("移动10元话费卡", card.text(R.id.itemTitleTv))
        // Worked: plus raises the quantity to 2; the balance falls from 250 to 50, 100 per card,
        // and goods[0]'s stock then reads 48.
        card.findViewById<View>(R.id.plusTv).performClick()
        card.findViewById<View>(R.id.exchangeBtn).performClick()
        Net.await("the exchange") { exchange.text(R.id.mySnowBall) == "我的雪球：50" }
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        assertEquals(48, Shop.goods[0].get("count").asInt)

        exchange.click(R.id.optionTv)
        // optionTv starts another ExchangeActivity, and launching that intent with its extras must
        // give the history title.
        val history = Net.launch(ExchangeActivity::class.java, Net.nextStarted(exchange))
        assertEquals("兑换记录", history.text(R.id.title_tv))
        Net.await("the history") { history.rows() == 1 }
        val cards = history.row(0).findViewById<LinearLayout>(R.id.cardLayout)
        // The issued numbers and passwords come from this user's newest Shop purchase, whose
        // goodsInfo is a JSON array string.
        val issued = JSONArray(Shop.purchases.last { it.get("userId").asInt == UserSession.user!!.id }.get("goodsInfo").asString)
        assertEquals(2, cards.childCount)
        for (i in 0 until 2) {
            val number = issued.getJSONObject(i).getString("number")
            assertEquals(history.getString(R.string.card_num, number), cards.getChildAt(i).text(R.id.cardTv))
            assertEquals(history.getString(R.string.card_pswd, issued.getJSONObject(i).getString("pwd")), cards.getChildAt(i).text(R.id.pswdTv))
        }
        // The copy button on the second card must put that card's number on the clipboard.
        cards.getChildAt(1).findViewById<View>(R.id.copyBtn).performClick()
        val clipboard = App.instance!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(issued.getJSONObject(1).getString("number"), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun exchangesAreRefusedWithoutSnowballsOrStockAndDividendCardsAddDays() {
        Net.newUser("13200000002")
        val exchange = Net.launch(ExchangeActivity::class.java)
        Net.await("the goods") { exchange.rows() == 4 }
        val soldOut = exchange.row(2).findViewById<TextView>(R.id.exchangeBtn)
        assertEquals("缺货", soldOut.text.toString())
        assertFalse(soldOut.isEnabled)
        var refusal: String? = null
        // A direct chargeCard order for dianxin10 must be refused by the server as well; the
        // refusal arrives through the first callback as its message.
        RequestApi.chargeCard(ChargeCardParam("dianxin10", 1), { refusal = it.message }, {}, "test")
        Net.await("the refusal") { refusal != null }
        assertEquals("商品已兑完", refusal)

        // The new user has no snowballs, so row 3 is refused with a message naming the 20 it
        // needs.
        exchange.row(3).findViewById<View>(R.id.exchangeBtn).performClick()
        Net.await("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("雪球不足，需要20雪球", ShadowToast.getTextOfLatestToast())

        // Worked: 40 pays for two of row 3's items at 20 each, adding two 7-day cards, 14 days, on
        // top of 7.
        give("13200000002", "xueqiu", "activity", 40.0)
        exchange.row(3).findViewById<View>(R.id.plusTv).performClick()
        exchange.row(3).findViewById<View>(R.id.exchangeBtn).performClick()
        Net.await("the exchange") { ShadowToast.getTextOfLatestToast() == "兑换成功" }
        assertEquals(7 + 14, StandInServer.byPhone["13200000002"]!!.shareMoneyCount)
        exchange.click(R.id.optionTv)
        val history = Net.launch(ExchangeActivity::class.java, Net.nextStarted(exchange))
        Net.await("the history") { history.rows() == 1 }
        assertEquals("7天分红体验卡x2", history.row(0).text(R.id.itemTitleTv))
    }

    @Test
    fun withdrawalWithinTheBalanceIsRecordedAndOneAboveIsRefused() {
        Net.newUser("13200000003")
        give("13200000003", "shareMoney", "xueqiu", 15.0)
        // Points the picture pref at a file URI under stubs/server/shop, so the wait can see a
        // drawable loaded from disk.
        Prefs.putString("share_money_pic", File("stubs/server/shop/school_xqjl.png").absoluteFile.toURI().toString())
        val withdraw = Net.launch(ShareMoneyV2Activity::class.java)
        Net.await("the balance and picture") {
            withdraw.text(R.id.amountTv) == "可提现金额：15元" && withdraw.findViewById<ImageView>(R.id.mShareMoneyIv)!!.drawable != null
        }
        // Choosing 10 and WeChat and submitting must take 15 down to 5 and add one record.
        withdraw.click(R.id.tenTv)
        withdraw.click(R.id.wechatIcon)
        withdraw.click(R.id.moneyBtn)
        Net.await("the record") { withdraw.rows() == 1 && withdraw.text(R.id.amountTv) == "可提现金额：5元" }
        val dialog = ShadowDialog.getLatestDialog() as ShareMoneyDialog
        assertEquals(withdraw.getString(R.string.share_money_submitted), dialog.findViewById<TextView>(R.id.contentTv).text.toString())
        dialog.findViewById<View>(R.id.okTv).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("微信 13200000003", withdraw.row(0).text(R.id.title))
        assertEquals("10", withdraw.row(0).text(R.id.snowBallCount))

        // A second 10 exceeds the remaining 5, so a refusal toast appears and the server balance
        // stays 5.0.
        withdraw.click(R.id.tenTv)
        withdraw.click(R.id.moneyBtn)
        Net.await("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast())
        assertEquals(5.0, StandInServer.byPhone["13200000003"]!!.shareMoneyBalance, 0.0)
    }

    @Test
    fun schoolTabsShowTheirImagesAndTheVideoOpens() {
        Net.logIn()
        val school = Net.launch(SchoolActivity::class.java)
        val image = school.findViewById<ImageView>(R.id.jsIv)!!
        // Each tab is told apart by the pixel at (5, 5); the Long colours go through toInt to
        // match getPixel's signed int, and the first tab is already shown, so it isn't clicked.
        for ((tab, colour) in listOf(R.id.xqjl to 0xFF4FC3F7, R.id.yqjl to 0xFF81C784, R.id.yzjz to 0xFFFFB74D, R.id.bbhs to 0xFFE57373)) {
            if (tab != R.id.xqjl) school.click(tab)
            Net.await("the image of tab $tab") { (image.drawable as? BitmapDrawable)?.bitmap?.getPixel(5, 5) == colour.toInt() }
        }
        // The last tab's underline is visible, while the first tab's is INVISIBLE and still takes
        // its space.
        assertEquals(View.VISIBLE, school.findViewById<View>(R.id.bbhsLine)!!.visibility)
        assertEquals(View.INVISIBLE, school.findViewById<View>(R.id.xqjlLine)!!.visibility)
        school.click(R.id.videoIv)
        val video = Net.nextStarted(school)!!
        assertEquals(WebActivity::class.java.name, video.component!!.className)
        assertTrue(video.getStringExtra("extra_url")!!.endsWith("/pages/school/intro.mp4"))
    }

    @Test
    fun settingsOpenPasswordAndGpPagesClearTheCacheAndSwitchAccount() {
        Net.newUser("13200000004")
        // Opening the main screen fills the Realm news cache and the gp_TITLE pref that settings
        // reads.
        Net.launch(MainActivity::class.java)
        // A lambda, so each call runs a fresh query.
        val news = { Realm.getDefaultInstance().where(NewsModel::class.java).findAll() }
        Net.await("the news cache and GP title") { news().isNotEmpty() && Prefs.getString("gp_TITLE", "")!!.isNotEmpty() }
        val settings = Net.launch(SettingsActivity::class.java)
        assertEquals(Prefs.getString("gp_TITLE", ""), settings.text(R.id.linkTv))
        settings.click(R.id.linkTv)
        assertEquals(GpActivity::class.java.name, Net.nextStarted(settings)!!.component!!.className)
        settings.click(R.id.resetTv)
        val find = Net.launch(FindPswdActivity::class.java, Net.nextStarted(settings))
        assertEquals(settings.getString(R.string.update_pswd), find.text(R.id.titleTv))

        // The cache is cleared at once, with no wait, and the cleared toast is shown.
        settings.click(R.id.clearTv)
        assertTrue(news().isEmpty())
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast())

        // Switching account clears the session user, starts LoginActivity and finishes settings.
        settings.click(R.id.changeAccount)
        assertNull(UserSession.user)
        assertEquals(LoginActivity::class.java.name, Net.nextStarted(settings)!!.component!!.className)
        assertTrue(settings.isFinishing)
    }
}
