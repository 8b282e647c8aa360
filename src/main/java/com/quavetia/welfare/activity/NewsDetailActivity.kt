/*
 * Shows a news page in a WebView and lets the user claim a one-time prize for it or spend part of
 * the xuehuaCount balance on a reward for it. onCreate reads the NewsModel passed by start. If the
 * network is up, initWebView registers this activity as the click listener for the panel controls
 * and loadUserBalance refreshes the cached UserSession user. onClick routes every tap: the claim
 * button runs claimPrize and then animateSnowBall, while the reward panel slides up, sets an
 * amount with preset and plus/minus buttons, and sends it through rewardSnowBall. Both request
 * paths update and save UserSession, and every request is tagged with the class's simple name so
 * onDestroy can dispose them.
 */
package com.quavetia.welfare.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.game.dialog.ConfirmDialog
import app.game.dialog.RewardSuccessDialog
import app.model.IntValue
import app.util.CommonUtil
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.NewsModel
import com.quavetia.welfare.network.model.User
import com.quavetia.welfare.network.response.OkJson
import kotlinx.android.synthetic.main.activity_news_detail.*

class NewsDetailActivity : BaseActivity() {

    // Slide distance in pixels for the reward panel, set in initWebView from 190 dp; show and hide
    // both move the panel by exactly this amount.
    private var rewardOffset: Int = 0
    // Resting Y of rewardBottomLayout, captured on the first openRewardPanel; 0f means it has not
    // been read yet.
    private var bottomLayoutY: Float = 0f
    private var newsModel: NewsModel? = null
    private var rewardClaimed = false
    // Amount shown in the count view and sent by rewardSnowBall; every preset and every accepted
    // step leaves it at 10 or more.
    private var rewardCount = 10
    // Amount added or removed by plus/minus; 1 until a preset is tapped, then equal to that
    // preset.
    private var rewardStep = 1

    private val webNavigationClient = WebNavigationClient()

    companion object {
        // Pairs with onCreate, which reads the model back under the same "extra_news" key.
        fun start(context: Context, newsModel: NewsModel) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra("extra_news", newsModel)
            context.startActivity(intent)
        }
    }

    private fun addRewardCount(step: Int) {
        // A step that would drop the total below 10 is rejected, not clamped: at 100 with step
        // 100, minus would give 0, so the count stays 100. With the default step 1, minus from 10
        // gives 9 and is refused, while plus gives 11.
        if (rewardCount + step < 10) {
            return
        }

        rewardCount += step
        count.text = rewardCount.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one openRecharge uses; the balance text is read again from
        // UserSession.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            balanceTv.text = getString(R.string.balance, CommonUtil.formatDouble(UserSession.user?.xuehuaCount))
        }
    }

    private fun animateSnowBall(num: Double) {

        getSnowCount.text = getString(R.string.news_snow_ball, CommonUtil.formatDouble(num, 4))

        // Each rising view starts riseDistance below its current Y, so the label starts at the
        // screen-height line. For example, with height 1920 and label Y 800, the distance is 1120
        // and the label rises from 1920 back to 800. The balls reuse the label's distance, not
        // their own.
        val rootHeight = resources.displayMetrics.heightPixels

        val riseDistance = rootHeight - getSnowCount.y

        val animator1 = ObjectAnimator.ofFloat(getSnowCount, View.Y, getSnowCount.y + riseDistance, getSnowCount.y).setDuration(500)

        val animator2 = ObjectAnimator.ofFloat(ball1, View.Y, ball1.y + riseDistance, ball1.y).setDuration(500)
        val animator3 = ObjectAnimator.ofFloat(ball2, View.Y, ball2.y + riseDistance, ball2.y).setDuration(500)
        val animator4 = ObjectAnimator.ofFloat(ball3, View.Y, ball3.y + riseDistance, ball3.y).setDuration(500)
        val animator5 = ObjectAnimator.ofFloat(ball4, View.Y, ball4.y + riseDistance, ball4.y).setDuration(500)
        val animator6 = ObjectAnimator.ofFloat(ball5, View.Y, ball5.y + riseDistance, ball5.y).setDuration(500)

        // snowBallLayout is shown only when the rise starts, so the overlay does not appear before
        // the animation runs.
        animator1.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                snowBallLayout.visibility = View.VISIBLE
            }
        })

        // Target X for every ball: the screen width less 44 dp, converted to pixels by
        // CommonUtil.dpToPx.
        val endX = resources.displayMetrics.widthPixels - CommonUtil.dpToPx(applicationContext, 44f)

        val set = AnimatorSet()
        set.playTogether(animator1, animator2, animator3, animator4, animator5, animator6)

        val alphaAnimator = ObjectAnimator.ofFloat(getSnowCount, View.ALPHA, 1f, 0f).setDuration(500)
        // The label fades out 1000 ms after the set starts, which is 500 ms after the 500 ms rise
        // ends.
        set.play(alphaAnimator).after(1000)

        // Each ball then flies to endX and Y 0. Its X and Y animators are grouped with
        // playTogether and delayed by a staggered offset: 1800, 2000, 2200, 2400 and 2600 ms.
        // Start values are read now, before any animation runs.
        val animator11 = ObjectAnimator.ofFloat(ball1, View.X, ball1.x, endX.toFloat()).setDuration(500)
        val animator12 = ObjectAnimator.ofFloat(ball1, View.Y, ball1.y, 0f).setDuration(500)

        // Each ball is hidden once its flight ends.
        animator11.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                ball1.visibility = View.GONE
            }
        })

        set.playTogether(animator11, animator12)
        set.play(animator11).after(1800)
        val animator21 = ObjectAnimator.ofFloat(ball2, View.X, ball2.x, endX.toFloat()).setDuration(500)
        val animator22 = ObjectAnimator.ofFloat(ball2, View.Y, ball2.y, 0f).setDuration(500)

        animator21.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                ball2.visibility = View.GONE
            }
        })

        set.playTogether(animator21, animator22)
        set.play(animator21).after(2000)
        val animator31 = ObjectAnimator.ofFloat(ball3, View.X, ball3.x, endX.toFloat()).setDuration(500)
        val animator32 = ObjectAnimator.ofFloat(ball3, View.Y, ball3.y, 0f).setDuration(500)
        animator31.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                ball3.visibility = View.GONE
            }
        })
        set.playTogether(animator31, animator32)
        set.play(animator31).after(2200)

        val animator41 = ObjectAnimator.ofFloat(ball4, View.X, ball4.x, endX.toFloat()).setDuration(500)
        val animator42 = ObjectAnimator.ofFloat(ball4, View.Y, ball4.y, 0f).setDuration(500)
        animator41.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                ball4.visibility = View.GONE
            }
        })
        set.playTogether(animator41, animator42)
        set.play(animator41).after(2400)

        val animator51 = ObjectAnimator.ofFloat(ball5, View.X, ball5.x, endX.toFloat()).setDuration(500)
        val animator52 = ObjectAnimator.ofFloat(ball5, View.Y, ball5.y, 0f).setDuration(500)

        animator51.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                ball5.visibility = View.GONE
            }
        })

        set.playTogether(animator51, animator52)
        set.play(animator51).after(2600)

        // After the whole set, the option text shows the xueqiuCount that claimPrize has already
        // raised, and the overlay is hidden.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                setOption(CommonUtil.formatDouble(UserSession.user?.xueqiuCount))
                snowBallLayout.visibility = View.GONE


            }
        })
        set.start()
    }


    private fun claimPrize() {
        // Throws if newsModel or its flag is null.
        if (newsModel?.hasApplayPrize!!) {
            return
        }
        val observer = Consumer<OkJson<Double>> {

            // For a failure, the server message is shown. One exact code-400 message is also
            // treated as a claim made earlier: the button shows the claimed label and the news id
            // is posted on RxBus, the same event a success posts.
            if (it.code != 200) {
                showToast(it.message!!)
                if (it.code == 400 && "已经领取过了" == it.message) {
                    getSnowBallBtn.text = getString(R.string.already_get)
                    RxBus.post(IntValue(newsModel?.id!!))
                }

                return@Consumer
            }

            // rewardClaimed stops a second success in the same activity from adding the prize to
            // xueqiuCount twice; the animation and the RxBus post still run each time.
            if (!rewardClaimed) {
                rewardClaimed = true
                UserSession.user?.xueqiuCount = CommonUtil.addDoubles(UserSession.user?.xueqiuCount, it.data!!)
                UserSession.saveUser()
            }
            LogUtil.debug(TAG, "successs")

            getSnowBallBtn.text = getString(R.string.already_get)

            showToast("领取成功")
            LogUtil.debug(TAG, "data:" + it.data)
            animateSnowBall(it.data!!)

            RxBus.post(IntValue(newsModel?.id!!))

        }

        // Transport errors are only logged; the button and balance are left unchanged.
        val errorHandler = Consumer<Throwable> {
            LogUtil.debug(TAG, "message:" + it.message)
        }

        val id = newsModel?.id!!.toString()

        // The request is tagged with the class name so onDestroy can dispose it.
        RequestApi.getPrize(observer, errorHandler, id, NewsDetailActivity::class.java.simpleName)
    }

    private fun openRecharge() {
        val intent = Intent(this, RechargeActivity::class.java)
        startActivityForResult(intent, 1)
    }


    override fun onClick(v: View?) {
        super.onClick(v)

        if (v == getSnowBallBtn) {
            claimPrize()
            return
        }
        if (v == rewardBtn) {
            openRewardPanel()
            return
        }

        if (v == rewardLayoutTv) {
            // The amount is parsed back from the count view, which onClick and addRewardCount keep
            // in step with rewardCount.
            rewardSnowBall(count.text.toString().toInt())
            return
        }
        if (v == recharge_tv) {
            openRecharge()
            return
        }
        // Each preset sets the step and the count to the same value, so the amount becomes the
        // preset and plus/minus move it by that preset. For example, after tv100, plus gives 200,
        // and minus from 100 is refused.
        if (v == tv10) {
            rewardStep = 10
            selectCountOption(tv10)
            rewardCount = 10
            count.text = rewardCount.toString()
            return
        }
        if (v == tv100) {
            rewardStep = 100
            selectCountOption(tv100)
            rewardCount = 100
            count.text = rewardCount.toString()
            return
        }
        if (v == tv1000) {
            rewardStep = 1000
            selectCountOption(tv1000)
            rewardCount = 1000
            count.text = rewardCount.toString()
            return
        }
        if (v == tv10000) {
            rewardStep = 10000
            selectCountOption(tv10000)
            rewardCount = 10000
            count.text = rewardCount.toString()
            return
        }
        if (v == minusIv) {
            addRewardCount(rewardStep * -1)
            return
        }
        if (v == plusIv) {
            addRewardCount(rewardStep)
            return
        }
        // rewardLayout is the dimmed backdrop of the panel; tapping it closes the panel.
        if (v == rewardLayout) {
            hideRewardPanel()
            return
        }
    }

    private fun hideRewardPanel() {

        // The reverse of showRewardPanel: it slides from bottomLayoutY down by rewardOffset while
        // fading out. The panel becomes GONE only at the end, so it stays visible during the
        // slide.
        val animator1 = ObjectAnimator.ofFloat(rewardBottomLayout, View.Y, bottomLayoutY, bottomLayoutY + rewardOffset).setDuration(300)
        val animator2 = ObjectAnimator.ofFloat(rewardLayout, View.ALPHA, 1f, 0f).setDuration(300)

        val set = AnimatorSet()
        set.playTogether(animator1, animator2)

        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rewardLayout.visibility = View.GONE
            }
        })
        set.start()
    }

    private fun initWebView() {

        newsWeb.settings.javaScriptEnabled = true
        newsWeb.settings.useWideViewPort = true
        newsWeb.settings.loadWithOverviewMode = true
        newsWeb.settings.defaultTextEncodingName = "UTF-8"
        newsWeb.settings.blockNetworkImage = false
        newsWeb.webViewClient = webNavigationClient
        // Page links open inside the same view through webNavigationClient.
        newsWeb.loadUrl(newsModel?.url)

        setTitleRes(R.string.news_title)
        setTitleBarColor(R.color.c1)
        setOptionIcon(R.mipmap.option_news_detail_snow_ball)
        setOption(CommonUtil.formatDouble(UserSession.user?.xueqiuCount, 4))
        rewardBtn.setOnClickListener(this)
        rewardLayoutTv.setOnClickListener(this)
        recharge_tv.setOnClickListener(this)
        // Must be set before the panel is first shown, since both panel animations offset by it.
        rewardOffset = CommonUtil.dpToPx(applicationContext, 190f)

        tv10.text = getString(R.string.snow_flower_unit, 10)
        tv100.text = getString(R.string.snow_flower_unit, 100)
        tv1000.text = getString(R.string.snow_flower_unit, 1000)
        tv10000.text = getString(R.string.snow_flower_unit, 10000)

        tv10.setOnClickListener(this)
        tv100.setOnClickListener(this)
        tv1000.setOnClickListener(this)
        tv10000.setOnClickListener(this)

        minusIv.setOnClickListener(this)
        plusIv.setOnClickListener(this)

        rewardLayout.setOnClickListener(this)
        getSnowBallBtn.setOnClickListener(this)

        balanceTv.text = getString(R.string.balance, CommonUtil.formatDouble(UserSession.user?.xuehuaCount))

        // An article already claimed opens with the claimed label; claimPrize checks the same flag
        // before sending a request.
        newsModel?.let {
            if (it.hasApplayPrize!!) {
                getSnowBallBtn.text = getString(R.string.already_get)
            }
        }
    }

    private fun loadUserBalance() {
        // A non-200 code or a null payload leaves the cached user unchanged. Otherwise the whole
        // cached user is replaced, and both the xueqiuCount option and the xuehuaCount balance
        // text are refreshed.
        val observer = Consumer<OkJson<User>> { result ->
            if (result.code != 200) {
                LogUtil.error(TAG, "messag:" + result.message)
                return@Consumer
            }
            if (result.data != null) {
                UserSession.user = result.data!!
                setOption(CommonUtil.formatDouble(UserSession.user?.xueqiuCount))
                balanceTv.text = getString(R.string.balance, CommonUtil.formatDouble(UserSession.user?.xuehuaCount))
            }
        }
        val errorHandler = Consumer<Throwable> { e ->
            LogUtil.error(TAG, "msg:" + e.message)
        }

        RequestApi.userDetail(observer, errorHandler, NewsDetailActivity::class.java.simpleName)


    }

    private fun showRewardPanel() {

        // Starts the panel rewardOffset below its resting Y and moves it up while fading the
        // backdrop in. Visibility is set on start so the fade is seen.
        val animator1 = ObjectAnimator.ofFloat(rewardBottomLayout, View.Y, bottomLayoutY + rewardOffset, bottomLayoutY).setDuration(300)
        val animator2 = ObjectAnimator.ofFloat(rewardLayout, View.ALPHA, 0f, 1f).setDuration(300)

        val set = AnimatorSet()
        set.playTogether(animator1, animator2)

        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                rewardLayout.visibility = View.VISIBLE
            }
        })
        set.start()
    }

    private fun openRewardPanel() {
        // Y is read lazily because it is only valid after layout; show and hide use this stored
        // value as the resting position, not the live Y.
        if (bottomLayoutY == 0f) {
            bottomLayoutY = rewardBottomLayout.y
        }

        showRewardPanel()
    }

    private fun showExchangeDialog(num: Double) {
        val rewardSuccessDialog = RewardSuccessDialog(this)
        rewardSuccessDialog.setSnowBallNum(num)
        // On dismiss the option text is refreshed from UserSession, which rewardSnowBall updated
        // before showing the dialog.
        rewardSuccessDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                setOption(CommonUtil.formatDouble(UserSession.user?.xueqiuCount))
            }
        })
        rewardSuccessDialog.show()


    }

    // Clears all four presets first, so exactly one stays selected.
    private fun selectCountOption(view: TextView) {
        tv10.isSelected = false
        tv100.isSelected = false
        tv1000.isSelected = false
        tv10000.isSelected = false
        view.isSelected = true
    }


    private fun rewardSnowBall(count: Int) {

        // Checked against the cached balance before any request; throws if the user or the balance
        // is null. An amount above the balance opens the recharge prompt instead.
        if (count > UserSession.user?.xuehuaCount!!) {
            showBalanceNotEnoughDialog()
            return
        }
        // The panel closes and a loading view appears before the request; both callbacks hide the
        // loading view.
        hideRewardPanel()
        showLoading()
        val observer = Consumer<OkJson<Double>> {
            hideLoading()
            if (it.code != 200) {
                showToast(it.message!!)
                return@Consumer
            }
            LogUtil.debug(TAG, "successs" + it.data)
            // Local bookkeeping on success: the sent amount is taken from xuehuaCount and the
            // returned value is added to xueqiuCount. It is then saved, so later screens read the
            // new totals without refetching.
            UserSession.user?.xuehuaCount = UserSession.user?.xuehuaCount!! - count
            UserSession.user?.xueqiuCount = UserSession.user?.xueqiuCount!! + it.data!!
            UserSession.saveUser()
            hideRewardPanel()
            balanceTv.text = getString(R.string.balance, CommonUtil.formatDouble(UserSession.user?.xuehuaCount, 4))

            showExchangeDialog(it.data!!)

        }

        // On a transport error, the amount is not deducted and only the loading view is cleared.
        val errorHandler = Consumer<Throwable> {
            hideLoading()
            LogUtil.debug(TAG, "message:" + it.message)
        }

        val id = newsModel?.id!!.toString()

        RequestApi.reward(observer, errorHandler, id, count, NewsDetailActivity::class.java.simpleName)

    }

    private fun showBalanceNotEnoughDialog() {
        val confirmDialog = ConfirmDialog(this@NewsDetailActivity)

        confirmDialog.setTitleRes(R.string.blance_not_enough)

        confirmDialog.setCancelClickListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        confirmDialog.setSureClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {

                // Recharge opens with request code 1, so onActivityResult refreshes the balance
                // when it returns OK.
                openRecharge()
                dialog.dismiss()
            }
        })
        confirmDialog.show()
    }

    override fun onBackPressed() {
        // Back first walks the WebView history, then closes an open reward panel, and only then
        // leaves the activity.
        if (newsWeb.canGoBack()) {
            newsWeb.goBack()
            return
        }

        if (rewardLayout != null && rewardLayout.visibility == View.VISIBLE) {
            hideRewardPanel()
            return
        }
        super.onBackPressed()
    }

    class WebNavigationClient : WebViewClient() {


        /**
         * Loads the URL into the same WebView and returns false, so link taps stay in this view.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            view?.loadUrl(url)

            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setContentView(R.layout.activity_news_detail)
        // Null if the extra is missing; later code dereferences the id and prize flag with !!.
        newsModel = intent.getParcelableExtra("extra_news")
        LogUtil.debug(TAG, "url:" + newsModel?.url)

        // Without a network, no listeners are bound and no page or user data loads; only a toast
        // is shown.
        if (CommonUtil.isNetworkAvailable()) {
            initWebView()
            loadUserBalance()
        } else {
            showToast("网络不给力")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every request tagged with this class name before the WebView is destroyed.
        RequestApi.disDisposables(NewsDetailActivity::class.java.simpleName)
        newsWeb.destroy()
    }


}
