/*
 * Shows a paged list of dividend records. Pull-to-refresh is disabled, so new pages arrive only
 * through load-more. Each non-empty page is appended to `dividends`, which is the same list the
 * adapter was built with, and `notifyDataSetChanged` then shows the new rows. Every request sends
 * the same `pageSize`, `beginTime` and `requestTime` values. Requests are tagged with the class
 * name, and that tag is disposed in `onDestroy`.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.welfare.adapter.RechargeAdapter
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.DividendModel
import com.quavetia.welfare.network.model.Page
import kotlinx.android.synthetic.main.activity_dividend_list.*

class DividendListActivity : BaseActivity() {

    // The same size is sent with every page request.
    private var pageSize = 20

    private var beginTime: Long = 0
    // This is captured once when the activity object is created and is never updated, so later
    // pages are requested with the same time value as the first.
    private var requestTime = System.currentTimeMillis()

    // This holds paging info from the last response whose data list was non-empty. Empty or failed
    // responses do not change it.
    private var page: Page? = null

    // The adapter holds this exact instance, so pages must be appended to it rather than replacing
    // it.
    private var dividends: MutableList<DividendModel> = ArrayList()

    private var adapter: RechargeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_dividend_list)
        setTitleRes(R.string.dividend_list)
        initList()
        // The first request asks for page 0. Later pages come only from `onLoadMore`.
        requestPage(0)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnRefreshListener(refreshListener)
    }


    private fun initList() {
        adapter = RechargeAdapter(dividends)
        recycler.layoutManager = LinearLayoutManager(applicationContext)
        recycler.adapter = adapter
        adapter?.setEmptyView(View.inflate(applicationContext, R.layout.empty_layout, null))
    }

    private val refreshListener = RefreshListener()

    private inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            super.onLoadMore(refreshLayout)
            // Without a page from an earlier non-empty response there is no number to continue
            // from. For example, pageNum 0 leads to a request for 1.
            if (page == null) {
                refreshLayout?.finishLoadmore()
                return
            }
            requestPage(page?.pageNum!! + 1)
        }
    }


    // Both callbacks call `finishLoadmore` first, so the load-more indicator stops whatever the
    // outcome.
    private fun requestPage(pageNum: Int?) {
        RequestApi.shareMoneyList(pageNum, pageSize, beginTime, requestTime, Consumer { response ->
            refreshLayout.finishLoadmore()
            // On a non-200 code, the server message is shown as a toast and the list stays
            // unchanged.
            if (response.code != 200) {
                showToast(response.message!!)
                return@Consumer
            }

            val items = response.data ?: return@Consumer
            // An empty page returns before `page` is updated and leaves load-more enabled. The
            // next pull therefore requests the same page number again.
            if (items.isEmpty()) {
                return@Consumer
            }

            // A null `page` here makes the next `onLoadMore` stop without sending a request.
            page = response.page
            dividends.addAll(items)
            adapter?.notifyDataSetChanged()
            if (page != null) {
                // Load-more is switched off once the server reports no next page, and nothing in
                // this class turns it back on.
                if (!page!!.hasNextPage!!) {
                    refreshLayout.setEnableLoadmore(false)
                }
            }
        }, Consumer { error ->
            refreshLayout.finishLoadmore()
            // A failed request is only logged, so the user sees the list unchanged.
            LogUtil.error(tag, "msg:${error.message}")

        }, DividendListActivity::class.java.simpleName)

    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the same tag passed to `shareMoneyList` in `requestPage`.
        RequestApi.disDisposables(DividendListActivity::class.java.simpleName)
    }
}
