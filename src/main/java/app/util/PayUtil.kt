/*
 * Starts payments through the Alipay and WeChat SDKs. Each Alipay call runs on a new thread and
 * reports success only by posting BooleanValue(true) on RxBus. WeChat sends a PayReq built from
 * server-signed JSON through an IWXAPI created once, and its result is not handled here.
 */
package app.util

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.RxBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.model.BooleanValue
import org.json.JSONObject

object PayUtil {

    private val TAG = "PayUtil"
    private val wxApi: IWXAPI?

    class AlipayTask(private val task: PayTask, private val orderInfo: String) : Runnable {
        override fun run() {
            // payV2 blocks until the payment flow ends, which is why it runs off the caller's
            // thread. Only resultStatus "9000" posts an event; any other status posts nothing.
            val map = task.payV2(orderInfo, true)
            LogUtil.debug(TAG, "map : $map")
            if ("9000" == map.get("resultStatus")) {
                RxBus.post(BooleanValue(true))
            }
        }
    }

    init {
        // Built once, on first access to PayUtil, from App.instance and the wx_appid string
        // resource.
        wxApi = WXAPIFactory.createWXAPI(App.instance, App.instance?.getString(R.string.wx_appid))
    }

    fun payWithAlipay(orderInfo: String, activity: Activity) {
        val task = PayTask(activity)
        LogUtil.debug(TAG, "orderInfo:$orderInfo")
        val thread = Thread(AlipayTask(task, orderInfo))
        thread.start()
    }

    fun sendWeChatPay(signInfo: String) {
        // signInfo must be a JSON object with the lower-case keys read below; malformed JSON
        // throws JSONException to the caller.
        val result = JSONObject(signInfo)
        val req = PayReq()
        req.appId = result.optString("appid")
        req.partnerId = result.optString("partnerid")
        req.prepayId = result.optString("prepayid")
        req.nonceStr = result.optString("noncestr")
        req.timeStamp = result.optString("timestamp")
        req.packageValue = result.optString("package")
        req.sign= result.optString("sign")
        wxApi?.sendReq(req)
    }
}
