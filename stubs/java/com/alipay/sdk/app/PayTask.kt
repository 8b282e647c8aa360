// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): billing is not rebuilt here, so every
// payment answers unpaid (resultStatus 6001, the user left the payment).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "result" to "", "memo" to "支付未完成")
}
