/*
 * Lets the user edit their nickname and save it together with the current avatar URL through a
 * tagged request. On a 200 response it returns the new name to the caller and closes. The request
 * is disposed under the class's simple name in onDestroy.
 */
package com.quavetia.welfare.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.User
import com.quavetia.welfare.network.response.OkJson
import kotlinx.android.synthetic.main.activity_edit_name.*

class EditNameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // light status bar
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_edit_name)
        setTitleRes(R.string.update_name)
        setOptionText(R.string.save)
        setOptionTextColor(R.color.c1)
        setOptionBackground(R.drawable.use_btn_selector)
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestApi.disDisposables(EditNameActivity::class.java.simpleName)
    }

    override fun onOptionClick() {
        val url: String? = UserSession.getAvatar()
        // A null or empty stored avatar is sent as an empty string, so the non-null assertion is
        // reached only when a URL is present.
        updateUserName(if (TextUtils.isEmpty(url)) "" else url!!, nickName.text.toString())
    }

    private fun updateUserName(url: String, name: String?) {
        LogUtil.debug(TAG, "url:" + url + ",name:" + name)
        // The tag passed as the last argument matches the one that onDestroy disposes.
        RequestApi.userInfo(name, url, Consumer<OkJson<User>> { it ->
            LogUtil.error(TAG, "it:" + it.message + "," + it.code)
            val code = it.code
            // Any other code, or a null code, leaves the screen open with no message.
            if (code != null && code == 200) {
                val intent: Intent = Intent()
                // The caller reads the new name from "extra_name" when it gets RESULT_OK.
                intent.putExtra("extra_name", name)
                setResult(Activity.RESULT_OK, intent)
                showToast("保存成功")
                finish()
            }
        }, Consumer<Throwable> {
            it.printStackTrace()
            // A failed request is only logged, and the screen stays open.
            LogUtil.error(TAG, "it:" + it.message)
        }, EditNameActivity::class.java.simpleName)
    }
}
