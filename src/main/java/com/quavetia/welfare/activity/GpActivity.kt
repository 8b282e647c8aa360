/*
 * Displays a WebView that loads the URL stored under gp_url in Prefs, with JavaScript enabled, and
 * destroys the WebView in onDestroy. The title comes from the gp_TITLE preference and falls back
 * to GP when that value is empty or missing.
 */
package com.quavetia.welfare.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import app.common.ViewIds
import app.util.Prefs
import com.quavetia.welfare.R

/**
 * GP主界面
 */
class GpActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gp)
        if (TextUtils.isEmpty(Prefs.instance.getString("gp_TITLE", ""))) {
            setTitleText("GP")
        } else {
            val mTitle = Prefs.instance.getString("gp_TITLE", "")
            setTitleText(mTitle!!)
        }
        (findCachedView(ViewIds.webView)!! as WebView).settings.javaScriptEnabled = true
        (findCachedView(ViewIds.webView)!! as WebView).loadUrl(Prefs.instance.getString("gp_url", ""))
    }

    override fun onDestroy() {
        super.onDestroy()
        (findCachedView(ViewIds.webView)!! as WebView).destroy()
    }
}
