// Stand-in for the Aliyun OSS SDK (see OSSClient.kt): an upload and its result.
package com.alibaba.sdk.android.oss.model

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback

class ResumableUploadRequest(val bucketName: String, val objectKey: String, val uploadFilePath: String,
                             val recordDirectory: String) {
    internal var progress: OSSProgressCallback<ResumableUploadRequest>? = null

    fun setDeleteUploadOnCancelling(delete: Boolean) {}

    fun setProgressCallback(callback: OSSProgressCallback<ResumableUploadRequest>) {
        progress = callback
    }
}

class ResumableUploadResult(val objectKey: String?) {
    val statusCode = 200
}
