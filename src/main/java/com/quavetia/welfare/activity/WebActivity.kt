/*
 * Shows a page in a WebView. With a URL extra it enables JavaScript and wide-viewport layout and
 * loads that URL under the given title. Without one it loads one of two bundled asset pages,
 * chosen by "extra_from", each with its own title resource. start() passes only a title and a URL,
 * so "extra_from" keeps its default of 1. The WebView is destroyed in onDestroy.
 */
package com.quavetia.welfare.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import app.common.ViewIds
import com.quavetia.welfare.R

class WebActivity : BaseActivity() {
    private var title: String?= ""
    private var url: String? = ""
    /**
     * 1 selects user_proxy.html with the user_port_title title; any other value selects
     * privacy.html.
     */
    private var fromType: Int = 1;

    companion object {

        /**
         * Starting through here always takes the remote-URL branch unless the URL is empty.
         */
        fun start(activity: Activity, title: String, url: String) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("extra_title", title)
            intent.putExtra("extra_url", url)
            activity.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        this.fromType = this.intent.getIntExtra("extra_from", 1)
        this.title = this.intent.getStringExtra("extra_title")

        this.url = this.intent.getStringExtra("extra_url")

        this.loadPage()
    }

    private fun loadPage() {
        // A null or empty URL falls back to a bundled asset page.
        if (TextUtils.isEmpty(this.url)) {
            val url: String
            if (this.fromType == 1) {
                this.setTitleRes(R.string.user_port_title)
                url = "file:///android_asset/user_proxy.html";
            } else {
                this.setTitleRes(R.string.privacy_title)
                url = "file:///android_asset/privacy.html"
            }
            (this.findViewById<View>(ViewIds.webView) as WebView).loadUrl(url)
        } else {

            (this.findViewById<View>(ViewIds.webView) as WebView).settings.javaScriptEnabled = true
            (this.findViewById<View>(ViewIds.webView) as WebView).settings.useWideViewPort = true
            (this.findViewById<View>(ViewIds.webView) as WebView).settings.loadWithOverviewMode = true
            (this.findViewById<View>(ViewIds.webView) as WebView).settings.defaultTextEncodingName = "UTF-8"
            (this.findViewById<View>(ViewIds.webView) as WebView).settings.blockNetworkImage = false

            // A null title is shown as empty text.
            this.setTitleText(this.title ?: "")

            (this.findViewById<View>(ViewIds.webView) as WebView).loadUrl(this.url)
        }
    }

    /**
     * The WebView is destroyed after super.onDestroy, releasing the page and its resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        (this.findViewById<View>(ViewIds.webView) as WebView).destroy()
    }
}
