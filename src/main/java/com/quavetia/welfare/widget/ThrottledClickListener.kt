/*
 * Forwards a click to onThrottledClick only if at least one second has passed since the last
 * forwarded click.
 */
package com.quavetia.welfare.widget

import android.view.View

/**
 * Click listener with throttle
 */
abstract class ThrottledClickListener : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        // With the last forwarded click at 5000 ms, a click at 5600 is dropped and one at 6000
        // passes; the start value of 0 lets the first click through.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now
            onThrottledClick(v)
        }
    }

    abstract fun onThrottledClick(v: View?)

    companion object {
        private const val MIN_CLICK_INTERVAL: Long = 1000
    }
}
