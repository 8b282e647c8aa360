/*
 * Shows the welfare rules, fetched once from RequestApi.ruleList, in a vertical RecyclerView on
 * the activity_sys_msg layout. onCreate sets up the list, then loadRules starts the request, and
 * onRuleList installs a RuleAdapter on success. Requests are tagged with the class simple name so
 * onDestroy can dispose them.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.LogUtil
import app.welfare.adapter.RuleAdapter
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.RuleModel
import com.quavetia.welfare.network.response.OkJson
import java.util.ArrayList

/**
 * 福利规则
 */

class RuleListActivity : BaseActivity() {
    private var rules: List<RuleModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // The light status bar flag asks for dark status bar icons, suiting a light background.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_sys_msg)

        setTitleRes(R.string.welfare_rule_title)

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(applicationContext)
        loadRules()
    }

    private fun loadRules() {
        showLoading()
        RequestApi.ruleList(Consumer {onRuleList(it) }, Consumer { onError(it) }, javaClass.simpleName)
    }

    /**
     * 规则列表
     */
    private fun onRuleList(okJson: OkJson<List<RuleModel>>) {
        hideLoading()
        if (okJson.code == null || okJson.code != 200) {
            showToast(okJson.message!!)
            return
        }

        // A 200 reply must carry data, since data!! throws on null; a new adapter is built around
        // the received list.
        rules = okJson.data!!

        findViewById<RecyclerView>(R.id.recycler).adapter = RuleAdapter(rules)
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestApi.disDisposables(javaClass.simpleName)
    }

    /**
     * Failures only hide loading and log; no message is shown to the user.
     */
    private fun onError(throwable: Throwable?) {
        hideLoading()
        LogUtil.log(tag, "msg:" + throwable?.message)
    }
}
