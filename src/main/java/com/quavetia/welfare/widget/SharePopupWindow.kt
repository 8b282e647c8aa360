/*
 * Shows a popup that shares the current user's invite link to a WeChat friend, WeChat Moments or
 * QQ, and can also be cancelled. The constructor finds the target buttons in the given content
 * view and routes their clicks through onClick to one share method each. Every share method builds
 * its text from the user's number, checks that the target app is installed, and dismisses the
 * popup afterwards. The hideTitle flag is set through setHideTitle. It changes both which views
 * are visible and which kind of share is sent, so it must be set before the user taps a target.
 * setActivity must also be called before a QQ share.
 */
package com.quavetia.welfare.widget

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import app.util.LogUtil
import app.util.ShareHelper
import app.util.ToastUtil

import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * Popup window for sharing to WeChat, WeChat Moments and QQ
 */
class SharePopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height),
        View.OnClickListener {
    /**
     * Set only through setActivity and read only by the QQ share, where the !! throws if it was
     * never set.
     */
    private var activity: Activity? = null
    private val tag = SharePopupWindow::class.java.simpleName

    /**
     * The user's number is appended to this prefix to form the link shown and sent by every share
     * path; a null user makes the number read as the text null.
     */
    private val shareUrlPrefix = "http://share.example/static/share/regisiter.html?number="
    //wxTv
    private var wxView: View? = null
    //circleTv
    private var circleView: View? = null
    //qqTv
    private var qqView: View? = null

    //Share title
    private var titleView: TextView? = null
    //Share link
    private var linkView: TextView? = null
    //Cancel button
    private var cancelView: TextView? = null
    //Divider line
    private var dividerView: View? = null
    //Hide title,link
    private var hideTitle: Boolean = false

    /**
     * Only the three targets and cancel get this popup as listener; title, link and divider are
     * touched later only by setHideTitle.
     */
    init {
        wxView = contentView.findViewById(R.id.wxTv)
        wxView?.setOnClickListener(this)
        circleView = contentView.findViewById(R.id.circleTv)
        circleView?.setOnClickListener(this)
        qqView = contentView.findViewById(R.id.qqTv)
        qqView?.setOnClickListener(this)
        titleView = contentView.findViewById(R.id.shareTitle)
        linkView = contentView.findViewById(R.id.donwloadLink)
        cancelView = contentView.findViewById(R.id.cancelBtn)
        cancelView?.setOnClickListener(this)
        dividerView = contentView.findViewById(R.id.shareLine)
    }

    /**
     * Share to QQ
     */
    private fun shareToQQ() {
        if (ShareHelper.instance.isQqInstalled()) {
            val shareLink = shareUrlPrefix + UserSession.instance.user?.number
            LogUtil.debug(tag, "shareLink : $shareLink")
            val title = App.instance?.getString(R.string.app_name)!!
            // The message is the share_title string formatted with the number, followed directly
            // by the link.
            val msg = App.instance?.getString(R.string.share_title, UserSession.instance.user?.number) + shareUrlPrefix + UserSession.instance.user?.number
            val imgUrl = shareUrlPrefix + UserSession.instance.user?.number
            // The callback only logs, except that onComplete shows a toast; hideTitle is passed on
            // to the helper.
            ShareHelper.instance.shareToQq(title, msg, imgUrl, activity!!, object : IUiListener {
                override fun onCancel() {
                    LogUtil.verbose(tag, "share cancel")
                }

                override fun onComplete(response: Any?) {
                    LogUtil.verbose(tag, "share success")
                    ToastUtil.instance.showShortToast("分享成功")
                }

                override fun onError(error: UiError?) {
                    LogUtil.debug(tag, "share error:" + error?.errorMessage)
                }

            }, hideTitle)
        } else {
            ToastUtil.instance.showShortToastRes(R.string.qq_install)
        }
        // Runs whether or not QQ is installed, so the popup always closes after a tap.
        dismiss()
    }

    /**
     * Share message to WeChat friend
     */
    private fun shareToWeChatFriend() {
        if (ShareHelper.instance.isWeChatInstalled()) {
            // When the title is hidden, a link card is sent; otherwise plain text with the link
            // inlined is sent.
            if (hideTitle) {
                val title = App.instance?.getString(R.string.app_name)!!
                val descContent = App.instance?.getString(R.string.share_title, UserSession.instance.user?.number) +
                        shareUrlPrefix + UserSession.instance.user?.number
                // False here and true in shareToWeChatCircle is the only difference between the
                // friend and Moments calls.
                ShareHelper.instance.shareLinkToWeChat(title, descContent, false,
                        shareUrlPrefix + UserSession.instance.user?.number)
            } else {
                val content = App.instance?.getString(R.string.share_title, UserSession.instance.user?.number) +
                        shareUrlPrefix + UserSession.instance.user?.number
                ShareHelper.instance.shareTextToWeChat(content, false)
            }
        } else {
            ToastUtil.instance.showShortToastRes(R.string.wx_install)
        }
        dismiss()
    }


    /**
     * Compares against the stored views, so a click from any other view does nothing.
     */
    override fun onClick(v: View?) {
        if (v == wxView) {
            shareToWeChatFriend()
        } else if (v == circleView) {
            shareToWeChatCircle()
        } else if (v == qqView) {
            shareToQQ()
        } else if (v == cancelView) {
            dismiss()
        }
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Share message to WeChat friend circle
     */
    private fun shareToWeChatCircle() {
        if (ShareHelper.instance.isWeChatInstalled()) {
            if (hideTitle) {
                val title = App.instance?.getString(R.string.app_name)!!
                // Moments uses share_title1 as its description, with no link appended, because the
                // link travels as the card's target.
                val descContent = App.instance?.getString(R.string.share_title1, UserSession.instance.user?.number).toString()
                ShareHelper.instance.shareLinkToWeChat(title, descContent, true,
                        shareUrlPrefix + UserSession.instance.user?.number)
            } else {
                val content = App.instance?.getString(R.string.share_title, UserSession.instance.user?.number)
                ShareHelper.instance.shareTextToWeChat(content + shareUrlPrefix + UserSession.instance.user?.number, true)
            }
        } else {
            ToastUtil.instance.showShortToastRes(R.string.wx_install)
        }
        dismiss()
    }

    /**
     * Hide title and link
     */
    fun setHideTitle(hide: Boolean) {
        // hideTitle is read again at share time, so this call also decides between link-card and
        // text sharing.
        hideTitle = hide
        titleView?.visibility = if (hide) View.GONE else View.VISIBLE
        linkView?.visibility = if (hide) View.GONE else View.VISIBLE
        dividerView?.visibility = if (hide) View.GONE else View.VISIBLE
        if (!hide) {
            // Texts are refreshed only when shown, using the user number current at this call.
            titleView?.text = App.instance?.getString(R.string.share_title, UserSession.instance.user?.number)
            linkView?.text = shareUrlPrefix + UserSession.instance.user?.number
        }
    }
}
