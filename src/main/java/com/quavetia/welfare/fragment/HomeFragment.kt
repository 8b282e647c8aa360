/*
 * Shows a pull-to-refresh news feed that starts from the news cached in Realm, then merges a home
 * list and a recommend list fetched through RequestApi. A pull resets the two loaded flags and
 * requests home page 0 plus the next recommend page. Each response feeds mergedNewsList through
 * replaceNews or appendNews, and refreshDisplayedNews runs the dedupe, sort, new-item tip and
 * Realm rewrite once both flags are set. Load-more fetches later home pages and appends them
 * straight to newsList without re-sorting, and newsIdSet, the ids shown after the last merge,
 * drives both duplicate skipping and the new-item count. A RxBus subscription marks the read
 * item's prize flag.
 */
package com.quavetia.welfare.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.LogUtil
import app.util.ToastUtil
import app.model.IntValue
import app.welfare.adapter.NewsAdapter
import app.widget.NewsHeaderView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.quavetia.welfare.R
import com.quavetia.welfare.activity.NewsDetailActivity
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.NewsModel
import com.quavetia.welfare.network.model.Page
import com.quavetia.welfare.network.response.OkJson
import io.realm.Realm
import java.util.Collections

class HomeFragment : Fragment(), OnTaskClickListener<NewsModel> {

    private val TAG: String = "HomeFragment"
    private var newsAdapter: NewsAdapter? = null
    /**
     * Inflated in onViewCreated and added to the adapter as a header only while a new-item tip is
     * showing; hasPendingTip tracks whether it is currently attached.
     */
    private var newsHeaderView: TextView? = null
    private var hasPendingTip: Boolean = false
    /**
     * Paging info from the last successful home response; onLoadMore asks for pageNum + 1 only
     * while hasNextPage is true.
     */
    private var homePage: Page? = null
    /**
     * Paging info of the last recommend response; while null a refresh asks for recommend page 0,
     * otherwise for pageNum + 1, so each pull moves one page further through the recommend list.
     */
    private var recommendPage: Page? = null
    private lateinit var realm: Realm
    /**
     * Adapter position of the item being read, reused by the prize event for notifyItemChanged; it
     * is -1 when no item matches.
     */
    private var clickedIndex: Int = 0


    /**
     * 是否首页加载完成
     */
    private var homeLoaded: Boolean = false

    /**
     * 是否推荐页加载完成
     */
    private var recommendLoaded: Boolean = false

    /**
     * 是否是刷新
     */
    private var isRefreshing: Boolean = false
    /**
     * Page size sent with both the home and recommend requests.
     */
    private var pageSize: Int = 10

    /**
     * 刷新数据
     */
    private var refreshedNewsList = arrayListOf<NewsModel>()

    /**
     * 待刷新的数据
     */
    private var pendingNewsList = arrayListOf<NewsModel>()

    /**
     * 当前绑定的数据
     */
    private var newsList = mutableListOf<NewsModel>()

    /**
     * merge后的数据
     */
    private var mergedNewsList = mutableListOf<NewsModel>()
    private val disposables = CompositeDisposable()
    /**
     * Ids shown after the last merge; load-more skips items whose id is in it, and the merge
     * counts items outside it as new before rebuilding it from newsList.
     */
    private var newsIdSet = hashSetOf<Int>()
    /**
     * TwinklingRefreshLayout的刷新监听
     */
    private val refreshListener = object : RefreshListenerAdapter() {
        override fun onFinishRefresh() {
            super.onFinishRefresh()
            LogUtil.debug(TAG, "onFinishRefresh+++++++++++++++++")
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
            super.onRefresh(refreshLayout)
            LogUtil.debug(TAG, "onRefresh+++++++++++++++++")
            // A tip still on screen is removed now and its delayed removal cancelled, so the
            // header is gone before the new merge may add it again.
            if (hasPendingTip) {
                requireView().findViewById<RecyclerView>(ViewIds.newsRecycler).removeCallbacks(removeTipTask)
                removeTipTask.run()
            }
            // Marks this cycle as a refresh: home results then go through replaceNews, and a last
            // home page does not switch load-more off.
            isRefreshing = true
            refreshLayout?.setEnableLoadmore(true)
            // Clearing both flags keeps refreshDisplayedNews returning early until both requests
            // below have reported.
            recommendLoaded = false
            homeLoaded = false
            if (recommendPage == null) {
                LogUtil.debug(TAG, "onRefresh+++++++++++++++++1")
                requestHomeList(0, pageSize)
                requestRecommendList(0, pageSize)
            } else {
                LogUtil.debug(TAG, "onRefresh+++++++++++++++++2")
                requestHomeList(0, pageSize)
                requestRecommendList(recommendPage!!.pageNum + 1, pageSize)
            }
        }

        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            super.onLoadMore(refreshLayout)
            // Asks for the next home page only while the last one reported hasNextPage; otherwise
            // the load-more spinner is just stopped.
            if (homePage != null && homePage!!.hasNextPage)
                requestHomeList(homePage!!.pageNum + 1, pageSize)
            else
                refreshLayout?.finishLoadmore()
        }
    }

    /**
     * Both flags must be true before the merge runs, so each refresh cycle renders once after the
     * home and recommend requests have both reported. requestRecommendList sets recommendLoaded and
     * requestHomeList sets homeLoaded; every success, empty and error path sets its flag so
     * the gate cannot stay shut.
     */
    private fun refreshDisplayedNews() {
        if (!homeLoaded || !recommendLoaded) {
            return
        }
        // Keyed by id, so duplicates collapse and the entry added last to mergedNewsList wins; the
        // map order is then discarded by the sort.
        val tempMap = hashMapOf<Int, NewsModel>()
        for (model in mergedNewsList) {
            tempMap.put(model.id!!, model)
        }
        val tempList = ArrayList(tempMap.values)
        // Order: top items first, then items in pendingNewsList, then the rest, each group by id
        // descending. Example: tops 3 and 5, pending 7, others 8 and 9 sort as 5, 3, 7, 9, 8.
        Collections.sort(tempList, object : Comparator<NewsModel> {
            override fun compare(o1: NewsModel?, o2: NewsModel?): Int {
                return if (o1?.level == "top" && o2?.level == "top") {
                    o2!!.id!! - o1!!.id!!
                } else if (o1?.level == "top" && o2?.level != "top") {
                    -1
                } else if (o1?.level != "top" && o2?.level == "top") {
                    1
                } else {
                    // pendingNewsList is only ever added to in this class, so every recommend item
                    // received since the fragment was created keeps its lead over home items.
                    if (pendingNewsList.contains(o1) && pendingNewsList.contains(o2)) {
                        o2!!.id!! - o1!!.id!!
                    } else {
                        if (pendingNewsList.contains(o1) && !pendingNewsList.contains(o2)) {
                            -1
                        } else {
                            if (!pendingNewsList.contains(o1) && pendingNewsList.contains(o2)) {
                                1
                            } else {
                                o2!!.id!! - o1!!.id!!
                            }

                        }
                    }
                }
            }
        })
        mergedNewsList.clear()
        mergedNewsList.addAll(tempList)
        // Counted against the ids shown before this merge: with previous ids {1, 2, 3} and merged
        // ids {1, 2, 3, 4, 5}, newCount is 2.
        val newCount = mergedNewsList.count { !newsIdSet.contains(it.id!!) }
        newsList.clear()
        newsList.addAll(mergedNewsList)
        view?.findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout)?.finishRefreshing()

        // newsIdSet is empty before the first merge because the cached items loaded in
        // onViewCreated are not added to it, so the first load shows no tip.
        if (newCount > 0 && newsIdSet.size > 0) {
            newsHeaderView?.setText(getString(R.string.news_update, newCount))
            newsAdapter?.addHeader(newsHeaderView!!)
            hasPendingTip = true
            LogUtil.debug(TAG, "size:" + newsAdapter?.itemCount)
            // The tip header is removed by removeTipTask after 3 seconds unless a new refresh
            // runs it sooner.
            view?.findViewById<RecyclerView>(ViewIds.newsRecycler)?.postDelayed(removeTipTask, 3 * 1000)
        }
        newsAdapter?.notifyDataSetChanged()

        // Ends the refresh cycle so later home pages take the load-more path, and records the
        // shown ids as the baseline for the next newCount.
        isRefreshing = false
        newsIdSet.clear()
        for (m in newsList) {
            newsIdSet.add(m.id!!)
        }

        // Replaces the whole NewsModel cache with the displayed list, so the next onViewCreated
        // starts from it; failures inside the transaction are printed and those around it dropped.
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(transactionRealm: Realm) {
                    try {
                        val tempNewsList = ArrayList(newsList)
                        realm.delete(NewsModel::class.java)
                        realm.copyToRealm(tempNewsList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * 移除顶部的更新提示
     */

    private val removeTipTask = Runnable {
        // The header sits at adapter position 0, hence notifyItemRemoved(0).
        newsAdapter?.removeHeader(newsHeaderView!!)
        newsAdapter?.notifyItemRemoved(0)
        hasPendingTip = false
    }

    private fun subscribePrizeEvents(): Disposable {

        // Events are delivered on the main thread because the handler changes newsList and
        // notifies the adapter.
        return RxBus.instance
                .toFlowable(IntValue::class.java)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<IntValue> {
                    // The event value is the id of the news read; the item with that id is updated,
                    // and errors from a missing id (index -1) are swallowed.
                    clickedIndex = newsList.indexOfFirst { m -> m.id == it.getValue() }
                    LogUtil.debug(TAG, "index:" + clickedIndex + ",id:" + it.getValue())
                    // Items loaded from Realm in onViewCreated are managed objects, which Realm
                    // lets be changed only inside a transaction.
                    realm.executeTransaction(object : Realm.Transaction {
                        override fun execute(transactionRealm: Realm) {
                            try {
                                newsList.get(clickedIndex).hasApplayPrize = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    })
                    try {
                        newsAdapter?.notifyItemChanged(clickedIndex)
                    } catch (e: Exception) {
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the prize subscription with the view; onViewCreated adds a new one if the view is
        // created again.
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // The cache rewritten by each merge is kept unless the list is empty, in which case all
        // NewsModel rows are deleted.
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(transactionRealm: Realm) {
                if (newsList.isEmpty()) {
                    realm.delete(NewsModel::class.java)
                }
            }
        })

        // Uses the same tag that was passed with both list requests.
        RequestApi.disDisposables(HomeFragment::class.java.getSimpleName())
    }

    /**
     * 获取推荐列表
     */
    private fun requestRecommendList(pageNum: Int, size: Int) {
        val onSuccess = Consumer<OkJson<List<NewsModel>>> { it ->
            if (it.code != null && it.code == 200) {
                // Stored before the data check so an empty page still advances the recommend page
                // number for the next refresh.
                recommendPage = it!!.page
                LogUtil.debug(TAG, "recommendPage:" + recommendPage)
                val list = it.data

                // An empty page still sets the flag and tries the merge, so the home result can
                // then complete the cycle.
                if (list == null || list.isEmpty()) {
                    recommendLoaded = true
                    refreshDisplayedNews()
                    return@Consumer
                }
                recommendLoaded = true
                appendNews(list)
                refreshDisplayedNews()
            } else {
                // A non-200 code shows the server message and still completes this half of the
                // cycle.
                ToastUtil.showShortToast(it.message!!)
                recommendLoaded = true
                refreshDisplayedNews()
            }
        }
        // finishRefreshing is also called here because the merge returns early while the home
        // request is still pending, which would leave the spinner running.
        val onError = Consumer<Throwable> {
            recommendLoaded = true
            refreshDisplayedNews()
            view?.findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout)?.finishRefreshing()
            LogUtil.error(TAG, "getRecommendList msg:" + it.message)
        }
        RequestApi.getReommendList(pageNum, size, onSuccess, onError, HomeFragment::class.java.getSimpleName())
    }

    /**
     * 获取首页列表
     */
    private fun requestHomeList(pageNum: Int, size: Int) {
        val onSuccess = Consumer<OkJson<List<NewsModel>>> {
            // Stops the load-more spinner on each home response, whether it came from a pull or a
            // load-more.
            view?.findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout)?.finishLoadmore()
            if (it.code != null && it.code == 200) {
                homePage = it!!.page
                // A last page disables load-more only outside a refresh; during a refresh
                // onRefresh has just enabled it.
                if (homePage != null && !homePage!!.hasNextPage) {
                    LogUtil.debug(TAG, "homePage2:" + homePage?.hasNextPage + ",num:" + homePage?.pageNum)
                    if (!isRefreshing)
                        view?.findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout)?.setEnableLoadmore(false)
                }
                LogUtil.debug(TAG, "homePage:" + homePage?.hasNextPage + ",num:" + homePage?.pageNum)
                val list = it.data
                if (list == null || list.isEmpty()) {
                    homeLoaded = true
                    refreshDisplayedNews()
                    return@Consumer
                }
                homeLoaded = true

                // A refresh swaps out the previous home batch; a load-more appends unseen ids to
                // the end of the shown list without merging or sorting, then rewrites the cache.
                if (isRefreshing) {
                    replaceNews(list)
                } else {
                    for (t in list) {
                        if (newsIdSet.contains(t.id!!)) {
                            continue
                        } else {
                            newsList.add(t)
                            mergedNewsList.add(t)
                            // Recorded in refreshedNewsList so the next refresh's replaceNews
                            // drops these load-more items from mergedNewsList along with the old
                            // home page 0.
                            refreshedNewsList.add(t)
                            newsIdSet.add(t.id!!)
                        }
                    }
                    newsAdapter?.notifyDataSetChanged()
                    realm.executeTransaction(object : Realm.Transaction {
                        override fun execute(transactionRealm: Realm) {
                            val tempNewsList = ArrayList(newsList)
                            realm.delete(NewsModel::class.java)
                            realm.copyToRealm(tempNewsList)
                        }
                    })
                }
            } else {
                // A non-200 home code completes this half of the cycle before the server message
                // is shown.
                homeLoaded = true
                refreshDisplayedNews()
                ToastUtil.showShortToast(it.message!!)
            }
        }
        val onError = Consumer<Throwable> {
            homeLoaded = true
            refreshDisplayedNews()
            view?.findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout)?.finishLoadmore()
            LogUtil.error(TAG, "getHomeList msg:" + it.message)
        }
        RequestApi.getHomeList(pageNum, size, onSuccess, onError, HomeFragment::class.java.getSimpleName())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(ViewIds.newsRecycler)?.run {
            layoutManager = LinearLayoutManager(activity)
        }
        // The one Realm instance used by every transaction in this fragment.
        realm = Realm.getDefaultInstance()

        // Cached items from the last merge are shown at once, before any network response arrives.
        val results = realm.where(NewsModel::class.java)
        val tempList = results.findAll()
        newsList.clear()
        newsList.addAll(tempList)

        requireView().findViewById<RecyclerView>(ViewIds.newsRecycler).setItemViewCacheSize(20)
        requireView().findViewById<RecyclerView>(ViewIds.newsRecycler).isDrawingCacheEnabled = true
        requireView().findViewById<RecyclerView>(ViewIds.newsRecycler).setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

        newsAdapter = NewsAdapter(newsList, this)

        requireView().findViewById<RecyclerView>(ViewIds.newsRecycler)?.run {
            adapter = newsAdapter
        }
        // Inflated without a parent, so its layout params are set by hand to full width and 33 dp
        // tall.
        newsHeaderView = View.inflate(view.context, R.layout.news_header_layout, null) as TextView
        newsHeaderView?.run {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(view.context, 33F))
        }
        requireView().findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).setHeaderView(NewsHeaderView(view.context))
        requireView().findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).setEnableLoadmore(true)
        requireView().findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).setHeaderHeight(60f)
        requireView().findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(refreshListener)
        requireView().findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).setAutoLoadMore(true)
        // Starts the pull-to-refresh, whose listener requests both lists for the first load.
        requireView().findViewById<TwinklingRefreshLayout>(ViewIds.refreshLayout).startRefresh()
        // Held in disposables so onDestroyView and onDestroy can end the subscription.
        disposables.add(subscribePrizeEvents())

    }

    /**
     * Recommend results are marked pending, which lifts them ahead of home items in the sort, and
     * added to the merge input.
     */
    private fun appendNews(list: List<NewsModel>) {
        pendingNewsList.addAll(list)
        mergedNewsList.addAll(list)
        refreshDisplayedNews()
    }

    /**
     * The previous home batch is removed from the merge input, matching by equals, before the new
     * one is added, so home page 0 results do not pile up across refreshes while recommend items
     * stay.
     */
    private fun replaceNews(list: List<NewsModel>) {
        mergedNewsList.removeAll(refreshedNewsList)
        refreshedNewsList.clear()
        mergedNewsList.addAll(list)
        refreshedNewsList.addAll(list)
        refreshDisplayedNews()
    }

    override fun onTaskClick(index: Int, model: NewsModel) {
        // activity!! throws when the fragment is detached; the exception is printed and nothing
        // opens.
        try {
            // The index of the item opened; the prize event sets it again from the event's id, as a
            // refresh may move the item meanwhile. indexOf gives -1 when the model is not in newsList.
            clickedIndex = newsList.indexOf(model)
            NewsDetailActivity.start(activity!!, model)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
