/*
 * Starts the password reset flow: a phone number is length-checked on click, then sent through
 * RequestApi to request a reset verification code. A 200 response hands the number to
 * ResetPswdActivity, while other codes show the server message under the field. An
 * EmptyHolderThree event on RxBus finishes the activity, and onDestroy drops that subscription and
 * the requests tagged with this class name. With a logged-in user the screen is titled as a
 * password update.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.common.ViewIds
import app.model.EmptyHolderThree
import app.util.LogUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi

class FindPswdActivity : BaseActivity() {
    /**
     * Holds the RxBus subscription so that onDestroy can dispose it.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pswd)
        initClickListeners()
        disposables.add(listenForFinish())
    }

    private fun initClickListeners() {
        setTitleBarVisible(false)
        findCachedView(ViewIds.findPswdBack)!!.setOnClickListener(this)
        (findCachedView(ViewIds.phoneEt)!! as EditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The next button is enabled for any non-empty input, and the length is validated
                // only on click.
                if (s.isEmpty()) {
                    (findCachedView(ViewIds.nextBtn)!! as Button).isEnabled = false
                    return
                }
                (findCachedView(ViewIds.nextBtn)!! as Button).isEnabled = true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findCachedView(ViewIds.nextBtn)!!.setOnClickListener(this)
        if (UserSession.instance.user != null) {
            (findCachedView(ViewIds.titleTv)!! as TextView).text = getString(R.string.update_pswd)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v === findCachedView(ViewIds.findPswdBack)) {
            finish()
        } else if (v === findCachedView(ViewIds.nextBtn)) {
            sendVerifyCode()
        }
    }

    /**
     * Validation happens on click: a 10-character entry fails, marking the field with the error
     * background and message and sending nothing. An entry of 11 through 15 characters restores
     * the normal background, clears the message and requests the code.
     */
    private fun sendVerifyCode() {
        // accepted phone numbers are 11 to 15 characters long
        if ((findCachedView(ViewIds.phoneEt)!! as EditText).text.length < 11 || (findCachedView(ViewIds.phoneEt)!! as EditText).text.length > 15) {
            (findCachedView(ViewIds.phoneEt)!! as EditText).background = resources.getDrawable(R.drawable.edit_text_error)
            (findCachedView(ViewIds.phoneNumError)!! as TextView).text = getString(R.string.phone_error)
            return
        }
        (findCachedView(ViewIds.phoneEt)!! as EditText).background = resources.getDrawable(R.drawable.edit_text_bg)
        (findCachedView(ViewIds.phoneNumError)!! as TextView).text = ""
        initLoadingView()
        showLoading()
        val phoneNumber = (findCachedView(ViewIds.phoneEt)!! as EditText).text.toString()
        RequestApi.sendResetPWDVerifyCode(phoneNumber, Consumer {
            hideLoading()
            if (it.code == 200) {
                openResetPswd(phoneNumber)
            } else {
                (findCachedView(ViewIds.phoneNumError)!! as TextView).text = it.message
            }
        }, Consumer {
            // Transport errors are logged under the activity tag and appear only as a generic
            // toast, whereas server codes show their own message.
            hideLoading()
            LogUtil.error(tag, it.message.toString())
            showToastRes(R.string.unknown_error)
        }, FindPswdActivity::class.java.simpleName)
    }

    private fun openResetPswd(phoneNumber: String) {
        ResetPswdActivity.start(this, phoneNumber)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        RequestApi.disDisposables(FindPswdActivity::class.java.simpleName)
    }


    private fun listenForFinish(): Disposable {
        // The bus is subscribed on an io thread but observed on the main thread, so finish runs on
        // the UI thread.
        return RxBus.instance.toFlowable(EmptyHolderThree::class.java).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer { finish() })
    }
}
