// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves:
// the pull-to-refresh header a layout shows above its content.
package com.lcodecore.tkrefreshlayout

import android.view.View

interface IHeaderView {
    fun getView(): View
    fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float)
    fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float)
    fun startAnim(fraction: Float, maxHeadHeight: Float)
    fun onFinish(listener: OnAnimEndListener?)
    fun reset()
}

interface OnAnimEndListener {
    fun onAnimEnd()
}
