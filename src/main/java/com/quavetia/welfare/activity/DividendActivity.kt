/*
 * Shows today's dividend figures, loaded once in `onCreate`. A successful response is kept in
 * `dividendDetail` for the click handlers, and its `totalDividend` is copied into the session
 * user's `shareMoneyBalance`. Two labels load a rule or agreement image into the `showResult`
 * overlay. `dispatchTouchEvent` hides that overlay on the next touch anywhere on the screen. The
 * option button opens the dividend list, the withdraw button opens the withdrawal screen, and
 * `onDestroy` disposes the request by the class tag.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import app.util.CommonUtil
import app.util.ImageLoader
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.DividendDetailModel
import kotlinx.android.synthetic.main.activity_dividend.*

class DividendActivity : BaseActivity() {


    // This stays null until a response with code 200 and non-null data arrives, and the label
    // clicks do nothing while it is null.
    private var dividendDetail: DividendDetailModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_dividend)
        setTitleRes(R.string.cash_dividend)
        setOptionText(R.string.dividend_list)
        initClickListeners()
        loadTodayDividend()
    }

    // This runs for every touch event before any view receives it, so even the overlay itself is
    // hidden by the first touch. The event is still dispatched normally afterwards. Tapping a
    // label while the overlay is shown first hides it on the touch, and then the click shows it
    // again with that label's image.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (showResult.visibility == View.VISIBLE) {
            showResult.visibility = View.GONE
        }
        return super.dispatchTouchEvent(ev)
    }


    private fun initClickListeners() {
        withDrawBtn.setOnClickListener(this)
        dividCashTv.setOnClickListener(this)
        totalDividendCashTv.setOnClickListener(this)
        showResult.setOnClickListener(this)
    }

    private fun loadTodayDividend() {
        RequestApi.todayDividendDetail(Consumer { response ->
            if (response.code != 200) {
                return@Consumer
            }

            // If `data` is null, the return happens before the assignment, so an earlier model is
            // kept.
            dividendDetail = response.data ?: return@Consumer
            LogUtil.debug(tag, "totalDiviDend2:$dividendDetail")
            showDetail(dividendDetail!!)
            val user = UserSession.instance.user
            // If no user is in the session, the balance is not updated.
            user?.shareMoneyBalance = dividendDetail?.totalDividend
        }, Consumer { error ->
            LogUtil.debug(tag, "msg:${error.message}")
        }, DividendActivity::class.java.simpleName
        )
    }

    private fun showDetail(dividendDetail: DividendDetailModel) {
        // Every monetary figure goes through `CommonUtil.formatDouble` with the same argument, 4.
        // The person count is shown unformatted with a suffix.
        leftSnowCount.text = getString(R.string.snow_ball_residual, CommonUtil.formatDouble(dividendDetail.xueqiuResidual, 4))
        plaformPersionCount.text = "${dividendDetail.aliveUserCount}人"
        dividCash.text = "${CommonUtil.formatDouble(dividendDetail.shareMoneyPerXueqiu, 4)}元"
        dayDividendCount.text = "${CommonUtil.formatDouble(dividendDetail.totalXueqiuDividend, 4)}元"
        LogUtil.debug(tag, "totalDiviDend:${dividendDetail.totalDividend}")
        totalDividend.text = "${CommonUtil.formatDouble(dividendDetail.totalRegisteDividend, 4)}元"
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view) {
            withDrawBtn -> startActivity(Intent(this, ShareMoneyV2Activity::class.java))
            dividCashTv -> {
                // The overlay appears only once a model is loaded and the image URL is non-empty.
                // Otherwise the tap has no visible effect.
                if (dividendDetail != null && !TextUtils.isEmpty(dividendDetail?.shareRuleQuestionImage)) {
                    ImageLoader.loadImageByUrl(dividendDetail?.shareRuleQuestionImage!!, showResult)
                    showResult.visibility = View.VISIBLE
                }
            }
            totalDividendCashTv -> {
                if (dividendDetail != null && !TextUtils.isEmpty(dividendDetail?.xueqiuShareAgreementImage)) {
                    ImageLoader.loadImageByUrl(dividendDetail?.xueqiuShareAgreementImage!!, showResult)
                    showResult.visibility = View.VISIBLE
                }
            }
            showResult -> {
                // hidden again by dispatchTouchEvent
            }
        }
    }


    // The option text for this button is set in `onCreate`.
    override fun onOptionClick() {
        startActivity(Intent(this, DividendListActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestApi.disDisposables(DividendActivity::class.java.simpleName)
    }

}
