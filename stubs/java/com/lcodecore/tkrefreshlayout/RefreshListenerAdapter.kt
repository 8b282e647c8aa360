// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves:
// the callbacks the app overrides.
package com.lcodecore.tkrefreshlayout

abstract class RefreshListenerAdapter {
    open fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {}
    open fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {}
    open fun onFinishRefresh() {}
}
