/*
 * A video view that fills whatever size its parent's measure specs allow, ignoring the video's own
 * dimensions because it passes zero as the preferred size.
 */
package com.quavetia.welfare.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

class FullVideoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        )
    }
}
