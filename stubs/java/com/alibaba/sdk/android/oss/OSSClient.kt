// Stand-in for the Aliyun OSS SDK (com.alibaba.sdk.android.oss): the OSS server cannot be had here,
// so objects are stored in a local folder (files/oss/<bucket>/) and a presigned URL is the file's
// own file:// URL. Only the members the app calls.
package com.alibaba.sdk.android.oss

import android.content.Context
import android.net.Uri
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface OSS {
    fun presignPublicObjectURL(bucketName: String, objectKey: String?): String
    fun asyncResumableUpload(request: ResumableUploadRequest,
                             callback: OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>): Future<*>
    fun doesObjectExist(bucketName: String, objectKey: String): Boolean
}

class OSSClient(context: Context, endpoint: String, credentialProvider: OSSPlainTextAKSKCredentialProvider,
                conf: ClientConfiguration) : OSS {
    private val root = File(context.filesDir, "oss")
    private val executor = Executors.newSingleThreadExecutor()

    private fun file(bucketName: String, objectKey: String?) = File(File(root, bucketName), objectKey ?: "")

    override fun presignPublicObjectURL(bucketName: String, objectKey: String?): String =
        Uri.fromFile(file(bucketName, objectKey)).toString()

    // Copies the file on a worker thread and reports progress and the result there, as the SDK does.
    override fun asyncResumableUpload(request: ResumableUploadRequest,
                                      callback: OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>) =
        executor.submit {
            try {
                val source = File(request.uploadFilePath)
                val target = file(request.bucketName, request.objectKey)
                target.parentFile!!.mkdirs()
                source.copyTo(target, overwrite = true)
                request.progress?.onProgress(request, source.length(), source.length())
                callback.onSuccess(request, ResumableUploadResult(request.objectKey))
            } catch (e: Exception) {
                callback.onFailure(request, ClientException(e.message, e), null)
            }
        }

    override fun doesObjectExist(bucketName: String, objectKey: String) = file(bucketName, objectKey).exists()
}

class ClientConfiguration {
    var connectionTimeout = 0
    var socketTimeout = 0
    var maxConcurrentRequest = 0
    var maxErrorRetry = 0
}

class ClientException(message: String?, cause: Throwable?) : Exception(message, cause)

class ServiceException(message: String?) : Exception(message)
