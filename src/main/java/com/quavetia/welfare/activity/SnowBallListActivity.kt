/*
 * Lists SnowBallDetailModel records with load-more paging. onCreate binds the RecyclerView to an
 * adapter that shares snowBallList, requests page 0, and turns off pull-to-refresh so only
 * load-more remains. Each reply appends its items to snowBallList and notifies the adapter. page
 * holds the last reply's paging info, which gives the next page number and turns load-more off
 * once hasNextPage is false.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.Consumer
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.Page
import com.quavetia.welfare.network.model.SnowBallDetailModel
import com.quavetia.welfare.network.response.OkJson
import app.welfare.adapter.SnowBallAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.LogUtil

class SnowBallListActivity : BaseActivity(), OnTaskClickListener<SnowBallDetailModel> {
    /**
     * 奖励适配器
     */
    private var adapter: SnowBallAdapter? = null

    /**
     * 分页对象
     */
    private var page: Page? = null

     /**
      * Sent unchanged with every page request.
      */
     private var lastId: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_snow_ball_list)
        initList()
        loadSnowBallPage(0)

        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(layout: TwinklingRefreshLayout?) {
                super.onLoadMore(layout)
                // With no page info yet, for example after the first load failed, this only stops
                // the load-more spinner.
                if (page == null) {
                    layout?.finishLoadmore()
                    return
                }
                // The next page is one past the last reply's pageNum; after page 0 succeeds, this
                // asks for page 1.
                loadSnowBallPage(page!!.pageNum!! + 1)
            }
        })
    }

    private val logTag = "SnowBallListActivity"
    private val snowBallList: MutableList<SnowBallDetailModel> = ArrayList<SnowBallDetailModel>()
    private val pageSize = 20

    /**
     * Captured once when the activity is created, so every page request carries the same start
     * time.
     */
    private val  startTime = System.currentTimeMillis()

    /**
     * 加载明细列表
     */
    private fun loadSnowBallPage(pageNum: Int) {
        showLoading()
        val simpleName = SnowBallListActivity::class.java.simpleName
        RequestApi.getSnowBallList(pageNum, pageSize, lastId,startTime, Consumer<OkJson<List<SnowBallDetailModel>>> { okJson ->
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            hideLoading()
            if (okJson.code == null || okJson.code != 200) {
                // An error reply shows its message and keeps the previous page and list.
                showToast(okJson.message!!)
                return@Consumer
            }
            // Stored even when null, which makes the next load-more only stop the spinner without
            // sending a request.
            page = okJson.page
            val items: List<SnowBallDetailModel>? = okJson.data
             val model: SnowBallDetailModel? = if (items != null) items.lastOrNull() else null
            LogUtil.debug(logTag, "page:$model")
            if (items != null) {
                LogUtil.error(logTag, "size:" + items.size)
                // Appends rather than replaces, so the shared list grows page by page.
                snowBallList.addAll(items)
                LogUtil.error(logTag, "size1:"+snowBallList.size)
                LogUtil.error(logTag, "msg:" + snowBallList.lastOrNull())
                adapter?.notifyDataSetChanged()
            }

            LogUtil.error(logTag, "size:"+snowBallList.size)
            // A reply without page info leaves load-more enabled.
            if (page!=null&&!page!!.hasNextPage!!) {
                findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(false)
            }
        }, Consumer<Throwable> { throwable ->
            hideLoading()
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            LogUtil.error(tag, "msg:${throwable.message}")
        }, simpleName)
    }


    private fun initList() {
        setTitleRes(R.string.snow_ball_list)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter = SnowBallAdapter(snowBallList, this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun onTaskClick(position: Int, model: SnowBallDetailModel) {}
}
