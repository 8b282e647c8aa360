/*
 * Provides a shared shell for screens: onCreate installs a base layout with a title bar, and the
 * setContentView overrides add subclass content into its root linear layout instead of replacing
 * it. Subclasses must therefore call super.onCreate before setting content or using the title
 * helpers. The helpers edit the title bar and option controls, and the back and option views route
 * clicks to goBack and onOptionClick after a one-second debounce. A loading overlay is inflated
 * lazily from a ViewStub on the first showLoading and is only toggled after that.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import app.common.ViewIds
import app.util.ToastUtil
import com.quavetia.welfare.R

open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    private var loadingInflated: Boolean = false
    private var loadLayout: FrameLayout? = null
    private var loadingBar: ContentLoadingProgressBar? = null
    private var lastClickTime: Long = 0
    /**
     * The value is taken from BaseActivity itself, so every subclass gets the same string.
     */
    val tag: String = BaseActivity::class.java.simpleName
    val TAG: String get() = tag
    private val cachedViews = SparseArray<View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super is called directly to bypass the overrides below, which assume this layout is
        // already in place.
        super.setContentView(R.layout.activity_base)
        initClickListeners()
    }

    private fun initClickListeners() {

        findViewById<ImageView>(ViewIds.back_iv).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.option_iv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.optionTv).setOnClickListener(this)
    }

    fun setOption(option: String) {
        findViewById<TextView>(ViewIds.optionTv).text = option
        findViewById<TextView>(ViewIds.optionTv).visibility = View.VISIBLE
    }

    fun setTitleText(text: String) {

        findViewById<TextView>(ViewIds.title_tv).text = text
    }

    fun showToast(msg: String) {
        ToastUtil.showShortToast(msg)
    }

    fun setPageBackground(colorRes: Int) {
        findViewById<FrameLayout>(ViewIds.background).setBackgroundColor(resources.getColor(colorRes))
    }

    /**
     * Unlike setContentView, the added view is wrap_content in height, so several such views can
     * stack in the root layout.
     */
    fun addContentLayout(layoutRes: Int) {
        val layoutView = View.inflate(applicationContext, layoutRes, null)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        findViewById<LinearLayout>(ViewIds.root_layout).addView(layoutView, lp)
    }

    fun setOptionIcon(iconRes: Int) {
        findViewById<ImageView>(ViewIds.option_iv).setImageResource(iconRes)
        findViewById<ImageView>(ViewIds.option_iv).visibility = View.VISIBLE
    }

    fun setOptionText(textRes: Int) {
        findViewById<TextView>(ViewIds.optionTv).setText(textRes)
        findViewById<TextView>(ViewIds.optionTv).visibility = View.VISIBLE
    }

    fun setOptionBackground(bgRes: Int) {
        findViewById<TextView>(ViewIds.optionTv).setBackgroundResource(bgRes)
    }

    fun setOptionTextColor(colorRes: Int) {
        findViewById<TextView>(ViewIds.optionTv).setTextColor(resources.getColor(colorRes))
    }

    fun setTitleBarColor(colorRes: Int) {
        findViewById<RelativeLayout>(ViewIds.title_bar).setBackgroundColor(resources.getColor(colorRes))
    }

    fun setTitleRes(res: Int) {
        findViewById<TextView>(ViewIds.title_tv).text = getString(res)
    }

    override fun setContentView(layoutRes: Int) {
        setContentView(View.inflate(this, layoutRes, null))
    }

    open fun goBack() {
        finish()
    }

    override fun setContentView(view: View) {
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        findViewById<LinearLayout>(ViewIds.root_layout).addView(view, lp)
    }

    fun showLoading() {
        // The first call inflates the stub. If the layout still cannot be found, showing is
        // skipped.
        if (loadLayout == null) {
            initLoadingView()
        }
        if (loadLayout == null) {
            return
        }

        loadLayout!!.visibility = View.VISIBLE
        loadingBar?.show()
    }

    fun hideLoading() {
        // Before any showLoading nothing has been inflated, so hiding does nothing.
        if (loadLayout == null) {
            return
        }
        loadLayout!!.visibility = View.GONE
        loadingBar?.hide()
    }

    fun initLoadingView() {
        // A ViewStub removes itself from the hierarchy when inflated, so a second lookup of it
        // would fail. The flag limits inflation to one time.
        if (loadingInflated) {
            return
        }

        findViewById<ViewStub>(R.id.loading_stub).inflate()
        loadingInflated = true
        loadLayout = findViewById<FrameLayout>(R.id.load_layout)
        loadingBar = findViewById<ContentLoadingProgressBar>(R.id.loading_progress_bar)
    }

    fun setTitleBarVisible(visible: Boolean) {
        findViewById<RelativeLayout>(ViewIds.title_bar)?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setTopPaddingVisible(visible: Boolean) {
        findViewById<View>(ViewIds.topPadding).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showToastRes(msg: Int) {
        ToastUtil.showShortToastRes(msg)
    }



    fun findCachedView(id: Int): View? {
        // An entry is stored only after a lookup. An id that is not found is stored as null, which
        // reads as a miss, so it is looked up again on the next call.
        return cachedViews.get(id) ?: findViewById<View>(id).also { cachedViews.put(id, it) }
    }

    open fun onOptionClick() {}

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Any click within 1000 ms of the previous accepted click is dropped; for example, clicks
        // at 0 ms and 600 ms run only the first. The timestamp is shared by all three views and is
        // updated even for ids the when block ignores.
        if (currentTime - lastClickTime < 1000) {
            return
        }
        lastClickTime = currentTime
        when (v?.id) {
            R.id.back_iv -> goBack()
            R.id.option_iv -> onOptionClick()
            R.id.optionTv -> onOptionClick()
        }
    }

}
