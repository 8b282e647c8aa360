/*
 * Lets the user pick one of seven fixed recharge amounts, choose a payment type and submit an
 * order, then hands the order's signInfo from the server to PayUtil for the chosen channel. The
 * balance shown in snowCountTv comes first from the cached UserSession user, is replaced by
 * loadUserDetail on create, and is refreshed by loadUserInfo whenever RxBus delivers a true
 * BooleanValue. Picking an amount slides the pay panel up; the close button, the dimmed layer and
 * submitting all slide it down. Requests are tagged with the class's simple name so onDestroy can
 * dispose them together with the RxBus subscription.
 */
package com.quavetia.welfare.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar

import app.common.ViewIds
import app.model.BooleanValue
import app.util.LogUtil
import app.util.PayUtil
import app.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import com.quavetia.welfare.R
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.User
import com.quavetia.welfare.network.params.OrderParam
import com.quavetia.welfare.network.response.OkJson
import com.quavetia.welfare.network.response.OrderResponse

class RechargeActivity : AppCompatActivity(), View.OnClickListener {

    private var loadingInflated = false
    // Set once the balance has been refreshed; reported back as RESULT_OK in finish()
    private var resultOk = false
    /**
     * Only "wechat" and "alipay" are ever assigned; submitOrder branches on exactly these two
     * values, and the check-mark views are toggled to match in onClick.
     */
    private var payType: String = "wechat"
    private val disposables = CompositeDisposable()
    /**
     * Same value as item1; selectAmount overwrites it before the pay panel, and so the pay button,
     * becomes visible.
     */
    private var payAmount = 1f

    /**
     * setResult must run before super.finish() to reach the caller; if no balance refresh
     * succeeded, the result is left at its default.
     */
    override fun finish() {
        if (resultOk) setResult(Activity.RESULT_OK)
        super.finish()
    }

    /**
     * Work is subscribed on the io scheduler and delivered on the main thread, so loadUserInfo may
     * touch views; false values are ignored, and the returned Disposable is owned by disposables.
     */
    private fun observeLoginState(): Disposable {
        return RxBus.instance.toFlowable(BooleanValue::class.java)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<BooleanValue> {
                    override fun accept(t: BooleanValue) {
                        if (t.getValue()) {
                            loadUserInfo()
                        }
                    }
                })
    }

    /**
     * Only a 200 code updates state: both counts are copied into the cached user (nothing happens
     * if no user is cached), the user is saved and resultOk is set; other codes just hide the
     * spinner, and failures are logged.
     */
    private fun loadUserInfo() {
        showLoading()
        RequestApi.getUserInfo(
            Consumer<OkJson<User>> { t ->
                hideLoading()
                when (t.code) {
                    200 -> {
                        // A null data field writes null into both counts rather than skipping the
                        // update.
                        UserSession.instance.user?.xueqiuCount = t.data?.xueqiuCount
                        UserSession.instance.user?.xuehuaCount = t.data?.xuehuaCount
                        UserSession.instance.saveUser()
                        resultOk = true
                        findViewById<TextView>(ViewIds.snowCountTv).text = "${UserSession.instance.user?.xuehuaCount}"
                    }
                }
            },
            Consumer<Throwable> {
                hideLoading()
                LogUtil.error("Recharge", "msg:${it.message}")
            },
                RechargeActivity::class.java.simpleName
        )
    }

    /**
     * Unlike loadUserInfo this shows no spinner, swaps in the whole server user instead of two
     * fields, and ignores failures; null data leaves the session untouched.
     */
    private fun loadUserDetail() {
        RequestApi.userDetail(
            Consumer<OkJson<User>> { t ->
                if (t.code == 200) {
                    val user = t.data ?: return@Consumer
                    UserSession.instance.user = user
                    findViewById<TextView>(ViewIds.snowCountTv).text = "${UserSession.instance.user?.xuehuaCount}"
                }
            },
            Consumer<Throwable> { }, RechargeActivity::class.java.simpleName
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede setupListeners, which looks up views in this layout.
        setContentView(R.layout.activity_recharge)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Layout-fullscreen plus a transparent status bar lets content draw behind the status
            // bar on API 21 and above.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        setupListeners()
        disposables.add(observeLoginState())
        // The count set from the cache in setupListeners is shown until this response overwrites
        // it.
        loadUserDetail()
    }

    /**
     * Every view registered here is matched by identity in onClick, so a new clickable view needs
     * a branch there too.
     */
    private fun setupListeners() {
        findViewById<TextView>(ViewIds.item1).setOnClickListener(this)
        findViewById<TextView>(ViewIds.item2).setOnClickListener(this)
        findViewById<TextView>(ViewIds.item3).setOnClickListener(this)
        findViewById<TextView>(ViewIds.item4).setOnClickListener(this)
        findViewById<TextView>(ViewIds.item5).setOnClickListener(this)
        findViewById<TextView>(ViewIds.item6).setOnClickListener(this)
        findViewById<TextView>(ViewIds.item7).setOnClickListener(this)
        findViewById<View>(ViewIds.layer).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.back_iv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.optionTv).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.alipayLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.wechatLayout).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.payClose).setOnClickListener(this)
        findViewById<Button>(ViewIds.payBtn).setOnClickListener(this)
        // Reads the cached session value before any network refresh has completed.
        findViewById<TextView>(ViewIds.snowCountTv).text = "${UserSession.instance.user?.xuehuaCount}"
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // Disposing by tag stops pending request callbacks from touching this activity's views
        // after destruction.
        RequestApi.disDisposables(RechargeActivity::class.java.simpleName)
    }

    /**
     * The first matching branch wins; for example tapping item4 calls selectAmount(100f), and the
     * panel then shows "￥100.0" because a Float prints with a decimal.
     */
    override fun onClick(v: View) {
        when {
            v == findViewById<TextView>(ViewIds.item1) -> selectAmount(1f)
            v == findViewById<TextView>(ViewIds.item2) -> selectAmount(10f)
            v == findViewById<TextView>(ViewIds.item3) -> selectAmount(50f)
            v == findViewById<TextView>(ViewIds.item4) -> selectAmount(100f)
            v == findViewById<TextView>(ViewIds.item5) -> selectAmount(300f)
            v == findViewById<TextView>(ViewIds.item6) -> selectAmount(500f)
            v == findViewById<TextView>(ViewIds.item7) -> selectAmount(1000f)
            v == findViewById<TextView>(ViewIds.optionTv) -> openRecordList()
            v == findViewById<ImageView>(ViewIds.back_iv) -> finish()
            v == findViewById<RelativeLayout>(ViewIds.alipayLayout) -> {
                // Exactly one check mark stays visible, and payType always names the visible one.
                findViewById<ImageView>(ViewIds.alipayChoose).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.wechatChoose).visibility = View.INVISIBLE
                payType = "alipay"
            }
            v == findViewById<RelativeLayout>(ViewIds.wechatLayout) -> {
                findViewById<ImageView>(ViewIds.alipayChoose).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.wechatChoose).visibility = View.VISIBLE
                payType = "wechat"
            }
            v == findViewById<ImageView>(ViewIds.payClose) -> hidePayPanel()
            v == findViewById<Button>(ViewIds.payBtn) -> submitOrder()
            v == findViewById<View>(ViewIds.layer) -> hidePayPanel()
        }
    }

    private fun openRecordList() {
        val intent = Intent(this, RechargeListActivity::class.java)
        startActivity(intent)
    }

    private fun submitOrder() {
        showLoading()
        // The panel slides away while the spinner covers the request.
        hidePayPanel()
        val param = OrderParam()
        param.userId = UserSession.instance.user?.id
        param.amount = payAmount
        param.title = "订单"
        param.type = payType
        RequestApi.getOrder(
            Consumer<OkJson<OrderResponse>> { t ->
                hideLoading()
                // On 200 the signInfo goes to the SDK matching payType; any other code shows the
                // server's message as a toast.
                when (t.code) {
                    200 -> {
                        when (payType) {
                            "wechat" -> PayUtil.sendWeChatPay(t.data?.signInfo!!)
                            "alipay" -> PayUtil.payWithAlipay(t.data?.signInfo!!, this@RechargeActivity)
                        }
                        LogUtil.debug("RechargeActivity", "signInfo:${t.data?.signInfo},payInfo:${t.data?.payInfo}")
                    }
                    else -> {
                        ToastUtil.instance.showShortToast(t.message!!)
                    }
                }
            },
            Consumer<Throwable> {
                hideLoading()
                it.printStackTrace()
                // Transport or parsing failures show a generic message instead of the exception
                // text.
                ToastUtil.instance.showShortToastRes(R.string.unknown_error)
            },
            param,
            RechargeActivity::class.java.simpleName
        )
    }

    private fun selectAmount(amt: Float) {
        payAmount = amt
        // The chosen amount is stored before the panel appears, so submitOrder sends the amount
        // shown in payNum.
        findViewById<TextView>(ViewIds.payNum).text = "￥$amt"

        val showLayAnim = ObjectAnimator.ofFloat(findViewById<View>(ViewIds.layer), View.ALPHA, 0f, 1f)
        // Y runs from the screen height, just below the bottom edge, to height minus panel height
        // so the panel's bottom meets the screen bottom; for example, 1920 px and a 600 px panel
        // animate Y from 1920 to 1320.
        val showPayAnim = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(ViewIds.payLayout), View.Y,
                resources.displayMetrics.heightPixels.toFloat(),
                resources.displayMetrics.heightPixels.toFloat() - findViewById<RelativeLayout>(ViewIds.payLayout).height)
        val animSet = AnimatorSet()
        animSet.playTogether(showLayAnim, showPayAnim)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // Visibility is set on start so both views are shown as the fade and slide begin.
                findViewById<View>(ViewIds.layer).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.payLayout).visibility = View.VISIBLE
            }
        })
        animSet.start()
    }

    private fun hidePayPanel() {
        val hideLayAnim = ObjectAnimator.ofFloat(findViewById<View>(ViewIds.layer), View.ALPHA, 1f, 0f)
        // Mirror of selectAmount's animation, running from the resting position back below the
        // screen.
        val hidePayAnim = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(ViewIds.payLayout), View.Y,
                resources.displayMetrics.heightPixels.toFloat() - findViewById<RelativeLayout>(ViewIds.payLayout).height,
                resources.displayMetrics.heightPixels.toFloat())
        val animSet = AnimatorSet()
        animSet.playTogether(hideLayAnim, hidePayAnim)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // INVISIBLE is applied only at the end so the fade stays visible; unlike GONE it
                // keeps the panel laid out, so its height is still known for the next slide-up.
                findViewById<View>(ViewIds.layer).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ViewIds.payLayout).visibility = View.INVISIBLE
            }
        })
        animSet.start()
    }

    private fun showLoading() {
        // A ViewStub can be inflated only once, so this flag makes later calls just re-show the
        // inflated layout.
        if (!loadingInflated) {
            (findViewById<ViewStub>(ViewIds.loading_stub)).inflate()
            loadingInflated = true
        }
        findViewById<FrameLayout>(ViewIds.load_layout)?.visibility = View.VISIBLE
        findViewById<ContentLoadingProgressBar>(ViewIds.loading_progress_bar)?.show()
    }

    private fun hideLoading() {
        // Before the stub has been inflated, load_layout does not exist yet and this returns
        // without doing anything.
        if ((findViewById<FrameLayout>(ViewIds.load_layout)) == null) return
        findViewById<FrameLayout>(ViewIds.load_layout)?.visibility = View.GONE
        findViewById<ContentLoadingProgressBar>(ViewIds.loading_progress_bar)?.hide()
    }
}
