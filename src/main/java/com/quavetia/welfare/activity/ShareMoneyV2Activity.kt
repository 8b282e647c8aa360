/*
 * The chosen amount and payment type live in two fields. Every click sets one of them, or starts
 * the withdrawal, and showChoice then re-marks the selected views from those fields. The balance
 * and the records load in onCreate and again after a successful withdrawal, and the balance load
 * also refreshes the shared UserSession user. The banner picture shows only when Prefs holds a
 * share_money_pic URL, and onDestroy disposes all requests by the class-name tag.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.game.dialog.ShareMoneyDialog
import app.util.CommonUtil
import app.util.ImageLoader
import app.util.LogUtil
import app.util.Prefs
import app.welfare.adapter.ShareRecordAdapter
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.ShareRecordModel
import com.quavetia.welfare.network.params.AmountParam
import kotlinx.android.synthetic.main.activity_share_money_v2.*

/**
 * Withdraws dividend cash: an amount (1, 10, 100 or 1000 yuan) to Alipay or WeChat, with the
 * cash-out records below.
 */
class ShareMoneyV2Activity : BaseActivity() {

    private val records = ArrayList<ShareRecordModel>()
    // Starts at 1 and "alipay", which are the selections showChoice marks on the first layout.
    private var amount = 1f
    private var type = "alipay"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_money_v2)
        setTitleRes(R.string.share_money_title)
        val pic = Prefs.instance.getString("share_money_pic", "")
        // An empty or missing URL leaves the banner at its layout visibility.
        if (!TextUtils.isEmpty(pic)) {
            mShareMoneyIv.visibility = View.VISIBLE
            ImageLoader.loadImageByUrl(pic!!, mShareMoneyIv)
        }
        for (view in listOf(oneTv, tenTv, huTv, thTv, alipayIcon, wechatIcon, moneyBtn)) {
            view.setOnClickListener(this)
        }
        showChoice()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = ShareRecordAdapter(records)
        loadBalance()
        loadRecords()
    }

    override fun onClick(v: View?) {
        when (v) {
            oneTv -> amount = 1f
            tenTv -> amount = 10f
            huTv -> amount = 100f
            thTv -> amount = 1000f
            alipayIcon -> type = "alipay"
            wechatIcon -> type = "wechat"
            moneyBtn -> withdraw()
            else -> super.onClick(v)
        }
        // Runs after every click, including the withdraw button and clicks handed to super. Those
        // clicks leave both fields unchanged.
        showChoice()
    }

    private fun showChoice() {
        // Exact float comparison holds because amount only ever takes these four literal values.
        oneTv.isSelected = amount == 1f
        tenTv.isSelected = amount == 10f
        huTv.isSelected = amount == 100f
        thTv.isSelected = amount == 1000f
        alipayIcon.isSelected = type == "alipay"
        wechatIcon.isSelected = type == "wechat"
    }

    private fun loadBalance() {
        RequestApi.userDetail(Consumer { json ->
            if (json.code == 200 && json.data != null) {
                UserSession.user = json.data
                amountTv.text = getString(R.string.share_money_balance, CommonUtil.formatDouble(json.data!!.shareMoneyBalance))
            }
        }, Consumer { LogUtil.error(tag, it.message.toString()) }, ShareMoneyV2Activity::class.java.simpleName)
    }

    private fun loadRecords() {
        // Records are replaced on each load, so the reload after a withdrawal shows no duplicates.
        RequestApi.moneyList(0, 20, null, null, Consumer { json ->
            if (json.code != 200) {
                showToast(json.message!!)
                return@Consumer
            }
            records.clear()
            records.addAll(json.data ?: emptyList())
            recycler.adapter?.notifyDataSetChanged()
        }, Consumer { LogUtil.error(tag, it.message.toString()) }, ShareMoneyV2Activity::class.java.simpleName)
    }

    private fun withdraw() {
        // The request carries the current amount and type. The views allow only the four amounts
        // and the two types.
        val param = AmountParam()
        param.type = type
        param.amount = amount
        showLoading()
        RequestApi.shareMoney(param, Consumer { json ->
            hideLoading()
            if (json.code != 200) {
                showToast(json.message!!)
                return@Consumer
            }
            // The dialog's progress is hidden and its OK button only dismises it. The balance and
            // the records reload behind it.
            val dialog = ShareMoneyDialog(this)
            dialog.hideProgress()
            dialog.setContent(R.string.share_money_submitted)
            dialog.setOkClickListener { d, _ -> d.dismiss() }
            dialog.show()
            loadBalance()
            loadRecords()
        }, Consumer {
            hideLoading()
            showToastRes(R.string.unknown_error)
        }, ShareMoneyV2Activity::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the balance, records and withdrawal requests, which all use this class name as
        // their tag.
        RequestApi.disDisposables(ShareMoneyV2Activity::class.java.simpleName)
    }
}
