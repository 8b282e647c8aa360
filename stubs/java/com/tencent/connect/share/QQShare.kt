// Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: the share keys.
package com.tencent.connect.share

object QQShare {
    const val SHARE_TO_QQ_TITLE = "title"
    const val SHARE_TO_QQ_TARGET_URL = "targetUrl"
    const val SHARE_TO_QQ_SUMMARY = "summary"
    const val SHARE_TO_QQ_APP_NAME = "appName"
}
