// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves.
// Wraps one scrolling child: pulling it down past the header height refreshes, and pulling it up
// at its end (or, with auto load-more, scrolling to its end) loads more while that is enabled;
// only the members the app calls.
package com.lcodecore.tkrefreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class TwinklingRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var listener: RefreshListenerAdapter? = null
    private var header: IHeaderView? = null
    private var headerHeight = 0f
    private var enableRefresh = true
    private var enableLoadmore = true
    private var autoLoadMore = false
    private var refreshing = false
    private var loadingMore = false
    private var downY = 0f

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(scrollListener)
    }

    fun setOnRefreshListener(listener: RefreshListenerAdapter) {
        this.listener = listener
    }

    fun setHeaderView(header: IHeaderView) {
        this.header = header
    }

    fun setHeaderHeight(height: Float) {
        headerHeight = height * resources.displayMetrics.density
    }

    fun setEnableRefresh(enable: Boolean) {
        enableRefresh = enable
    }

    fun setEnableLoadmore(enable: Boolean) {
        enableLoadmore = enable
    }

    fun setAutoLoadMore(auto: Boolean) {
        autoLoadMore = auto
    }

    fun startRefresh() {
        if (refreshing) return
        refreshing = true
        showHeader(true)
        header?.startAnim(1f, headerHeight)
        post { listener?.onRefresh(this) }
    }

    fun finishRefreshing() {
        if (!refreshing) return
        refreshing = false
        val end = object : OnAnimEndListener {
            override fun onAnimEnd() {
                showHeader(false)
                listener?.onFinishRefresh()
            }
        }
        header?.onFinish(end) ?: end.onAnimEnd()
    }

    fun finishLoadmore() {
        loadingMore = false
    }

    private fun loadMore(pulled: Boolean = false) {
        if (!enableLoadmore || !(autoLoadMore || pulled) || loadingMore || refreshing) return
        loadingMore = true
        listener?.onLoadMore(this)
    }

    private fun showHeader(show: Boolean) {
        val view = header?.getView() ?: return
        if (show && view.parent == null) {
            addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, headerHeight.toInt()))
            getChildAt(1)?.translationY = headerHeight
        } else if (!show && view.parent === this) {
            removeView(view)
            getChildAt(0)?.translationY = 0f
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) downY = ev.y
        val content = getChildAt(childCount - 1)
        return ev.action == MotionEvent.ACTION_MOVE && (enableRefresh && ev.y > downY && content?.canScrollVertically(-1) == false ||
            enableLoadmore && ev.y < downY && content?.canScrollVertically(1) == false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pulled = event.y - downY
        when (event.action) {
            MotionEvent.ACTION_MOVE -> if (pulled > 0) header?.onPullingDown(pulled / headerHeight, headerHeight * 2, headerHeight)
            MotionEvent.ACTION_UP -> if (pulled < 0) loadMore(pulled = true) else if (pulled >= headerHeight) startRefresh()
                else header?.onPullReleasing(pulled / headerHeight, headerHeight * 2, headerHeight)
        }
        return true
    }
}
