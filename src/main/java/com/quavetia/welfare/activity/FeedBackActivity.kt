/*
 * Collects free-text feedback and submits it through RequestApi, while the title-bar option opens
 * the answer list instead. The submit button starts disabled, and a TextWatcher enables it only
 * while the text box is non-empty, showing or hiding the hint view to match. A commit click reads
 * the text and sends it, and the activity closes only when the response code is 200.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.common.ViewIds
import app.util.ToastUtil
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi

class FeedBackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_feed_back)
        setTitleRes(R.string.feed_back)
        setOptionText(R.string.look_answer)
        findCachedView(ViewIds.commitBtn)!!.setOnClickListener(this)
        (findCachedView(ViewIds.commitBtn)!! as Button).isEnabled = false

        (findCachedView(ViewIds.feedBackEt)!! as EditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clearing the text shows the hint again and disables submit, so the button cannot
                // send an empty message.
                if (s.isNotEmpty()) {
                    (findCachedView(ViewIds.hintTv)!! as TextView).visibility = View.GONE
                    (findCachedView(ViewIds.commitBtn)!! as Button).isEnabled = true
                } else {
                    (findCachedView(ViewIds.hintTv)!! as TextView).visibility = View.VISIBLE
                    (findCachedView(ViewIds.commitBtn)!! as Button).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v === findCachedView(ViewIds.commitBtn)) {
            val message = (findCachedView(ViewIds.feedBackEt)!! as EditText).text.toString()
            submitFeedBack(message)
        }
    }

    private fun submitFeedBack(message: String) {
        showLoading()
        RequestApi.feedBack(Consumer {
            hideLoading()
            // Any other code leaves the screen open with the typed text and shows no message.
            if (it.code != 200) {
                return@Consumer
            }
            ToastUtil.instance.showShortToast("提交成功")
            finish()
        }, Consumer {
            // On failure only the loading indicator is hidden, and the user stays on the form.
            hideLoading()
        }, message, FeedBackActivity::class.java.simpleName)
    }

    override fun onOptionClick() {
        startActivity(Intent(this, AnswerListActivity::class.java))
    }
}
