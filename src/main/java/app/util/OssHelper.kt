/*
 * Wraps one shared OSS client that signs public object URLs, runs resumable uploads and checks
 * whether objects exist, all against one fixed bucket. init must run first: it builds the client
 * from plain-text credentials and the timeouts and limits set below. Before init the client is
 * null, so presignUrl returns null, resumableUpload starts nothing and doesObjectExist returns
 * null.
 */
package app.util

import android.content.Context
import android.os.Environment
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import java.io.File

object OssHelper {
    //Access Key ID
    private const val accessKeyId = "YOUR_ACCESS_KEY_ID"
    private const val accessKeySecret = "YOUR_ACCESS_KEY_SECRET"
    private const val endpoint = "oss-cn-beijing.aliyuncs.com"
    private const val bucketName = "YOUR_BUCKET_NAME"
    /**
     * Set only by init; every other method reaches it through a safe call.
     */
    private var ossClient: OSS? = null

    fun init(context: Context) {
        val credentialProvider = OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时，15秒
        conf.socketTimeout = 15 * 1000 // socket超时，15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数，2次
        ossClient = OSSClient(context, endpoint, credentialProvider, conf)
    }

    /**
     * Returns the public URL for objectKey in the bucket. Any exception from the SDK is printed
     * and turned into null.
     */
    fun presignUrl(objectKey: String?): String? {
        try {
            return ossClient?.presignPublicObjectURL(bucketName, objectKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Results arrive only through the two callbacks. The task the SDK returns is only logged and
     * then dropped, so this method cannot cancel the upload.
     */
    fun resumableUpload(
        objectKey: String,
        uploadPath: String,
        progressCallback: OSSProgressCallback<ResumableUploadRequest>,
        completedCallback: OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>
    ) {
        // 断点记录文件保存在外部存储的 oss_record 目录下
        val recordDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + "oss_record" + File.separator
        LogUtil.debug("OSSHelper", "recordDirectory:$recordDirectory")
        val file = File(recordDirectory)
        if (!file.exists()) {
            // mkdir creates only the last level, so the external storage root must already exist.
            file.mkdir()
        }
        // 创建断点上传请求
        val resumableUpload = ResumableUploadRequest(bucketName, objectKey, uploadPath, recordDirectory)
        // 设置上传过程回调
        resumableUpload.setDeleteUploadOnCancelling(false)
        resumableUpload.setProgressCallback(progressCallback)
        // 断点上传
        val resumableTask = ossClient?.asyncResumableUpload(resumableUpload, completedCallback)
        LogUtil.debug("OSSHelper", "resumableTask:${resumableTask.toString()}")
    }

    /**
     * Null before init; otherwise the SDK's answer for objectKey in the bucket.
     */
    fun doesObjectExist(objectKey: String): Boolean? {
        return ossClient?.doesObjectExist(bucketName, objectKey)
    }
}
