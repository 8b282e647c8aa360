/*
 * Shows the invited friends as a paged list, loading page 0 on creation and appending each further
 * page when the refresh layout asks to load more; pull-to-refresh is disabled. Each response
 * stores its Page, which drives both the next page number and whether load-more stays enabled. The
 * title-bar option fetches the current user's referrer and opens it in UserInfoActivity. Requests
 * carry this class name as a tag, which onDestroy passes to RequestApi.disDisposables.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.welfare.adapter.FriendAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.FriendModel
import com.quavetia.welfare.network.model.Page
import com.quavetia.welfare.network.model.User

/**
 * 已邀请好友
 */

class FriendActivity : BaseActivity(), OnTaskClickListener<FriendModel> {

    /**
     * Backing list shared with the adapter; pages are appended to it and never cleared, so the
     * adapter is notified after each addAll.
     */
    private val friends = ArrayList<FriendModel>()

    private var adapter: FriendAdapter? = null

    /**
     * Last page metadata from the server; it stays null until the first successful response, and
     * onLoadMore stops early while it is null.
     */
    private var page: Page? = null
    private var pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_friend)
        initViews()
    }

    private fun initViews() {
        setTitleRes(R.string.already_invite)
        setOptionText(R.string.invite_man)
        adapter = FriendAdapter(friends, this)
        // 构造空布局
        val view = View.inflate(applicationContext, R.layout.empty_layout, null)
        view.findViewById<TextView>(R.id.tip).text = "暂无好友"

        (findCachedView(ViewIds.recycler)!! as RecyclerView).layoutManager = LinearLayoutManager(applicationContext)
        (findCachedView(ViewIds.recycler)!! as RecyclerView).adapter = adapter
        adapter?.setEmptyView(view)
        loadFriends(0)
        (findCachedView(ViewIds.refreshLayout)!! as TwinklingRefreshLayout).setEnableRefresh(false)
        (findCachedView(ViewIds.refreshLayout)!! as TwinklingRefreshLayout).setOnRefreshListener(refreshListener)
    }

    private val refreshListener = object : RefreshListenerAdapter() {

        // loads the page after the current one
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            super.onLoadMore(refreshLayout)
            if (page == null) {
                refreshLayout?.finishLoadmore()
                return
            }
            // For example, after a response whose page has pageNum 2, this requests page 3, and
            // the new items are appended below the existing ones.
            loadFriends(page!!.pageNum!! + 1)
        }
    }

    private fun loadFriends(page: Int) {
        showLoading()
        RequestApi.getFriend(Consumer {
            hideLoading()
            (findCachedView(ViewIds.refreshLayout)!! as TwinklingRefreshLayout).finishLoadmore()
            // The load-more indicator was stopped above, so a non-200 response ends the request
            // without changing the list.
            if (it.code != 200) {
                return@Consumer
            }
            this.page = it.page
            // Load-more is turned off once the server reports no next page or sends no page at
            // all, so the user cannot request past the last page.
            if (this.page == null || !this.page?.hasNextPage!!) {
                (findCachedView(ViewIds.refreshLayout)!! as TwinklingRefreshLayout).setEnableLoadmore(false)
            }
            if (it.data != null) {
                friends.addAll(it.data!!)
                adapter?.notifyDataSetChanged()
            }
        }, Consumer {
            (findCachedView(ViewIds.refreshLayout)!! as TwinklingRefreshLayout).finishLoadmore()
            hideLoading()
            it.printStackTrace()
        }, page, pageSize, FriendActivity::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestApi.disDisposables(FriendActivity::class.java.simpleName)
    }

    override fun onOptionClick() {
        loadReferrer()
    }

    private fun loadReferrer() {
        showLoading()
        RequestApi.userReferrer(Consumer {
            hideLoading()
            if (it.code != 200) {
                // A non-200 reply shows the server message as a toast, while a 200 with null data
                // means the user has no referrer.
                showToast(it.message!!)
                return@Consumer
            }
            if (it.data == null) {
                showToast("您没有邀请人")
                return@Consumer
            }
            openUserInfo(it.data!!)
            LogUtil.debug(tag, "user:${it.data}")
        }, Consumer {
            hideLoading()
            showToastRes(R.string.unknown_error)
        }, FriendActivity::class.java.simpleName)
    }

    fun openUserInfo(user: User) {
        val intent = Intent(this@FriendActivity, UserInfoActivity::class.java)
        intent.putExtra("extra_is_user", false)
        intent.putExtra("extra_user", user)
        startActivity(intent)
    }

    /**
     * Item clicks are accepted but do nothing.
     */
    override fun onTaskClick(position: Int, model: FriendModel) {
    }
}
