// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: a sign-in and share
// service, not rebuilt. It reports whether the QQ app is installed and, without it, answers a
// share with an error.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

class Tencent private constructor(val appId: String) {

    fun isQQInstalled(context: Context?): Boolean = try {
        context?.packageManager?.getPackageInfo(QQ_PACKAGE, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener) {
        if (!isQQInstalled(activity)) {
            listener.onError(UiError(-1, "QQ is not installed", null))
            return
        }
        activity.startActivity(Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params).setType("text/plain"))
        listener.onComplete(null)
    }

    companion object {
        private const val QQ_PACKAGE = "com.tencent.mobileqq"

        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId)
    }
}

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError?)
    fun onCancel()
}

class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)
