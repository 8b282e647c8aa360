/*
 * Sends share requests to WeChat and QQ through SDK clients that init creates and keeps in two
 * fields. init must run before any other call: the installed checks dereference the clients with
 * !! and throw if they are missing, while the share calls do nothing when a client is null. A
 * WeChat share wraps a media message in a request that carries a timestamped transaction id and a
 * scene. A QQ share packs its fields into a Bundle.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

/**
 * 分享
 */

object ShareHelper {
    val instance: ShareHelper get() = this


    private var wxApi: IWXAPI? = null

    private var qqApi: Tencent? = null


    /**
     * The app id comes from the application's resources, but the instance is created with the
     * caller's context.
     */
    private fun initQq(context: Context) {
        qqApi = Tencent.createInstance(App.getInstance()!!.getString(R.string.qq_id), context)
    }

    private fun initWeChat(context: Context) {
        wxApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_appid), true)
        wxApi?.registerApp(context.getString(R.string.wx_appid))
    }

    fun init(context: Context) {
        initWeChat(context)
        initQq(context)
    }


    fun isWeChatInstalled(): Boolean {
        return wxApi!!.isWXAppInstalled
    }

    fun isQqInstalled(): Boolean {
        return qqApi!!.isQQInstalled(App.getInstance())
    }


    fun shareTextToWeChat(text: String, toTimeline: Boolean) {
        val textObject = WXTextObject()
        textObject.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObject
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        // toTimeline true posts to the shared timeline scene; false sends to a chat session.
        req.scene = if (toTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

        wxApi?.sendReq(req)
    }


    fun shareLinkToWeChat(text: String, desc: String, toTimeline: Boolean, link: String) {
        val webPageObject = WXWebpageObject()
        // The title text goes both into extInfo and into the message title.
        webPageObject.extInfo = text
        webPageObject.webpageUrl = link
        val msg = WXMediaMessage()
        msg.mediaObject = webPageObject
        msg.description = desc
        msg.title = text
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("link")
        req.message = msg
        req.scene = if (toTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        wxApi?.sendReq(req)
    }


    /**
     * Appends the current time in milliseconds to the type, e.g. "link" at 1234 gives "link1234".
     * An empty type yields just the time digits.
     */
    private fun buildTransaction(type: String): String {
        return if (TextUtils.isEmpty(type)) java.lang.String.valueOf(System.currentTimeMillis()) else type + System.currentTimeMillis()
    }


    /**
     * The app name comes from the App resources, and the listener receives the QQ SDK's result
     * callbacks for this share.
     */
    fun shareToQq(title: String, content: String, link: String, activity: Activity, listener: IUiListener, isZone: Boolean) {
        val params = Bundle()
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, link)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content)
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, App.getInstance()!!.getString(R.string.app_name))
        qqApi?.shareToQQ(activity, params, listener)
    }

}
