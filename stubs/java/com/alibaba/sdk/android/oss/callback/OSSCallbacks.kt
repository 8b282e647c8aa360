// Stand-in for the Aliyun OSS SDK (see OSSClient.kt): the upload callbacks.
package com.alibaba.sdk.android.oss.callback

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException

interface OSSCompletedCallback<T, R> {
    fun onSuccess(request: T?, result: R?)
    fun onFailure(request: T?, clientException: ClientException?, serviceException: ServiceException?)
}

interface OSSProgressCallback<T> {
    fun onProgress(request: T?, currentSize: Long, totalSize: Long)
}
