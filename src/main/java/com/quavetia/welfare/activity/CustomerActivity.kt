/*
 * Shows the customer-service contact text and QR image. It first fills them from values cached in
 * Prefs, then `loadServiceUser` fetches fresh values, writes them back to Prefs and updates the
 * same views. The request is tagged with the class's simple name, and `onDestroy` passes that same
 * tag to `RequestApi.disDisposables`.
 */
package com.quavetia.welfare.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.util.ImageLoader
import app.util.Prefs
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.RequestApi
import kotlinx.android.synthetic.main.activity_customer.*

class CustomerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // Assigning only this flag replaces any other system UI flags on the decor view and asks
        // for dark status bar icons.
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_customer)
        setTitleRes(R.string.curstom_service)
        feedBackBtn.setOnClickListener(this)
        // The request starts before the cached values below are applied, so a response handled
        // later overwrites them.
        loadServiceUser()
        wxCode.text = Prefs.getString("contact_phone", "")
        val qrUrl = Prefs.getString("service_code_image", "")
        // On a first visit nothing is cached yet, so no image load is attempted.
        if (!TextUtils.isEmpty(qrUrl)) {
            ImageLoader.loadImageByUrl(qrUrl!!, wxCodeIv)
        }
    }

    private fun openFeedBack() {
        startActivity(Intent(this, FeedBackActivity::class.java))
    }

    private fun loadServiceUser() {
        showLoading()
        RequestApi.serviceUser(Consumer { response ->
            hideLoading()
            val serviceUser = response.data!!
            // Caching here is what lets the next visit show these values before its own response
            // arrives.
            Prefs.putString("contact_phone", serviceUser.contactPhone!!)
            Prefs.putString("service_code_image", serviceUser.serviceCodeImage!!)
            wxCode.text = serviceUser.contactPhone
            ImageLoader.loadImageByUrl(serviceUser.serviceCodeImage!!, wxCodeIv)
        }, Consumer { error ->
            hideLoading()
        }, CustomerActivity::class.java.simpleName
        )
    }


    // The view passed in is disabled after copying and nothing here enables it again, so a second
    // copy cannot be made from it on this screen.
    fun copy(view: View) {
        // Only the label prefix is removed. For example, a displayed "<label>abc123" puts "abc123"
        // on the clipboard.
        val clipData = ClipData.newPlainText("text", this.wxCode.text.toString().replace("微信号：", ""))
        val cmb: ClipboardManager = App.getInstance()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.primaryClip = clipData
        view.isEnabled = false
        showToast("复制成功")
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the same tag passed to `serviceUser` in `loadServiceUser`.
        RequestApi.disDisposables(CustomerActivity::class.java.simpleName)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // Views are matched by identity, so any other view that routes a click here falls through
        // with no action.
        when (view) {
            feedBackBtn -> openFeedBack()
        }
    }
}
