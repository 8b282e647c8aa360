/*
 * Shows recharge records in a RecyclerView, loading them a page at a time. loadPage requests one
 * page of pageSize entries, appends the results to items, which the adapter holds as its data, and
 * remembers the returned Page. The adapter calls onAction to ask for more; loadingMore stops
 * overlapping requests, and the next page number is requested only while the last Page reports
 * hasNextPage. Requests are tagged with the class name and disposed in onDestroy.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.ViewIds
import app.welfare.adapter.Callback
import app.welfare.adapter.XuehuaDetailAdapter
import app.util.LogUtil

import io.reactivex.functions.Consumer

import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.Page
import com.quavetia.welfare.network.model.XuehuaDetailModel
import com.quavetia.welfare.network.response.OkJson

import java.util.ArrayList
import java.util.Date

class RechargeListActivity : BaseActivity(), Callback {

    /**
     * Shared with the adapter by reference; pages are appended here and the list is never cleared.
     */
    private val items: MutableList<XuehuaDetailModel> = ArrayList()
    private var adapter: XuehuaDetailAdapter? = null
    /**
     * Null until the first non-empty page arrives, which keeps onAction from paging before then.
     */
    private var page: Page? = null
    private var loadingMore = false
    private var emptyView: View? = null
    private var pageSize = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for dark status-bar icons over a light background.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_recharge_list)
        initViews()
    }

    private fun initViews() {
        // Inflated without a parent; the adapter shows it while items is empty.
        emptyView = View.inflate(applicationContext, R.layout.empty_layout, null)
        adapter = XuehuaDetailAdapter(items, this)
        emptyView?.findViewById<TextView>(R.id.tip)?.text = "暂无充值记录"
        findViewById<RecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(ViewIds.recycler).adapter = adapter
        adapter?.setEmptyView(emptyView!!)
        setTitleRes(R.string.recharge_list)
        loadPage(0)
    }

    /**
     * Sends pageNum, pageSize, 0 and the current time in milliseconds; loadingMore is reset in
     * both callbacks so the next onAction can run.
     */
    private fun loadPage(pageNum: Int) {
        showLoading()
        RequestApi.getXuehuaList(
                Consumer<OkJson<List<XuehuaDetailModel>>> { t ->
                    loadingMore = false
                    hideLoading()
                    if (t.code == 200) {
                        // An empty page leaves both page and the list unchanged.
                        if (t.data!!.isEmpty()) return@Consumer
                        page = t.page
                        items.addAll(t.data!!)
                        adapter?.notifyDataSetChanged()
                    }
                },
                Consumer<Throwable> {
                    loadingMore = false
                    hideLoading()
                    it.printStackTrace()
                }, pageNum, pageSize, 0, Date().time,
                RechargeListActivity::class.java.simpleName
        )
    }

    // Called by the adapter to load the next page
    override fun onAction() {
        // Ignores repeat calls while a page request is in flight.
        if (loadingMore) return
        LogUtil.debug(TAG, "loadMore+++++++++++++++++++++++++++" + page?.pageNum)
        if (page != null && page!!.hasNextPage!!) {
            loadingMore = true
            loadPage(page!!.pageNum + 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestApi.disDisposables(RechargeListActivity::class.java.simpleName)
    }
}
