/*
 * Supplies a pull-to-refresh header for the tkrefreshlayout library: a RelativeLayout filled from
 * header_news with the c8 background colour. The pull and release callbacks do nothing, and
 * startAnim and reset only log, so the header never animates. onFinish reports the end of the
 * animation at once and then resets.
 */
package app.widget

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import app.util.LogUtil
import com.lcodecore.tkrefreshlayout.IHeaderView
import com.lcodecore.tkrefreshlayout.OnAnimEndListener
import com.quavetia.welfare.R

class NewsHeaderView : RelativeLayout, IHeaderView {

    private val tag: String = "NewsHeader"

    constructor(ctx: Context) : super(ctx) {
        View.inflate(ctx, R.layout.header_news, this)
        setBackgroundColor(context.resources.getColor(R.color.c8))
    }



    override fun onFinish(listener: OnAnimEndListener?) {
        LogUtil.debug(tag,"onFinish+++++++++++++++++")
        // Ending right away, with no animation, lets the refresh layout go on without waiting.
        listener?.onAnimEnd()
        reset()
    }

    override fun reset() {
        LogUtil.debug(tag,"reset+++++++++++++++++")
    }

    override fun startAnim(fraction: Float, maxHeadHeight: Float) {
        LogUtil.debug(tag,"startAnim+++++++++++++++++")
    }

    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
    }

    /**
     * Returns this view itself, so the layout shows it as the header.
     */
    override fun getView(): View = this
}
