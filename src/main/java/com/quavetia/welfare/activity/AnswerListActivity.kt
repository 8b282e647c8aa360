/*
 * Shows a paged list of feedback answers in a RecyclerView inside the BaseActivity shell. onCreate
 * sets the layout and title, then initList connects the adapter to the shared answerList, requests
 * page 0 and enables load-more only. Each loadAnswers response stores its Page and appends its
 * data, and onLoadMore reads that stored Page to pick the next page number. Requests are tagged
 * with the class simple name so that onDestroy can dispose of them by the same key.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.welfare.adapter.FeedBackAdapter
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.FeedBackModel
import com.quavetia.welfare.network.model.Page

class AnswerListActivity : BaseActivity() {

    private var answerList: MutableList<FeedBackModel> = ArrayList()
    private val pageSize: Int = 20
    private var page: Page? = null
    private var adapter: FeedBackAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // 获取根布局
        val decorView = window.decorView

        // 设置根布局的参数
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // This goes through BaseActivity's override, so the layout is added inside the shell.
        // setTitleRes below works because super.onCreate has already installed the title bar.
        setContentView(R.layout.activity_answer_list)
        setTitleRes(R.string.look_answer)
        initList()
    }

    private fun initList() {
        // The adapter holds the same list instance that loadAnswers appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = FeedBackAdapter(answerList)
        findViewById<RecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(ViewIds.recycler).adapter = adapter

        loadAnswers(0)
        // 设置刷新参数
        findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object : RefreshListenerAdapter(){
            // 上拉加载：有下一页则加载下一页，否则关闭加载更多
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // page is null until the first successful response, so a pull before then falls
                // through and turns load-more off. For example, pageNum 0 with hasNextPage true
                // requests page 1.
                page?.let { mPage ->
                    if (mPage.hasNextPage!!) {
                        loadAnswers(mPage.pageNum!! + 1)
                        return
                    }
                }


                refreshLayout?.setEnableLoadmore(false)
            }
        })

        adapter?.let { answerAdapter ->
            val emptyView = View.inflate(applicationContext, R.layout.empty_layout, null)
            answerAdapter.setEmptyView(emptyView)
        }

    }

    /**
     * On success the spinner and load-more indicator are cleared before the code is checked. A
     * non-200 response shows the server message and leaves page unchanged, and an empty data list
     * updates page but adds no rows.
     */
    private fun loadAnswers(pageNum: Int) {
        showLoading()
        RequestApi.feedBackReturn(Consumer { res ->
            hideLoading()
            findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).finishLoadmore()
            if (res.code != 200) {
                showToast(res.message!!)
                return@Consumer
            }
            page = res.page
            if (res.data!!.isEmpty()) {
                return@Consumer
            }
            answerList.addAll(res.data!!)
            adapter?.notifyDataSetChanged()

        }, Consumer {
            hideLoading()
            LogUtil.error(tag, "msg:" + it.message)
        }, pageNum, pageSize, AnswerListActivity::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This uses the same key passed as the last argument of feedBackReturn, so pending
        // requests from this screen are released.
        RequestApi.disDisposables(AnswerListActivity::class.java.simpleName)
    }
}
