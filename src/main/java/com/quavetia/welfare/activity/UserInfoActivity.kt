/*
 * Shows a profile screen, either for the signed-in user (intent extra "extra_is_user") or for a
 * User passed in the intent, filling in the name, number and a circular avatar. Only in the
 * signed-in case do the avatar and name rows react to clicks. They open a picture chooser (request
 * 1) or a name editor (request 2). A picked picture is hashed, uploaded to OSS, and its object key
 * is turned into a presigned URL that is sent to the server and, when accepted, stored in
 * UserSession and shown. showLoading is called at upload start, and hideLoading is called on
 * upload failure, on the server reply or on the request error.
 */
package com.quavetia.welfare.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.ViewIds
import app.util.CommonUtil
import app.util.ImageLoader
import app.util.LogUtil
import app.util.OssHelper
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.User
import com.quavetia.welfare.network.response.OkJson
import io.reactivex.functions.Consumer

class UserInfoActivity : BaseActivity() {
    /**
     * True when the profile shown is the signed-in user's: data then comes from UserSession and
     * the rows become editable.
     */
    private var isUser = false
    /**
     * Profile read from "extra_user" and shown only when isUser is false.
     */
    private var user: User? = null
    /**
     * File path taken from the chooser result; uploadAvatar requires it non-null.
     */
    private var avatarPath: String? = null

    /**
     * Request code 1 is matched by the avatar branch of onActivityResult.
     */
    private fun chooseAvatar() {
        val intent = Intent(this, ChoosePictureActivity::class.java)
        this.startActivityForResult(intent, 1)

    }

    /**
     * Request code 2 is matched by the name branch of onActivityResult.
     */
    private fun editName() {
        val intent = Intent(this, EditNameActivity::class.java)
        this.startActivityForResult(intent, 2)

    }

    /**
     * The same icon serves as placeholder and error image, so an empty avatar and a failed load
     * look alike.
     */
    private fun bindUserInfo() {
        val options = RequestOptions.circleCropTransform()
                .error(R.mipmap.snow_icon)
                .placeholder(R.mipmap.snow_icon)
        if (this.isUser) {
            this.setTitleRes(R.string.user_info)
            (this.findViewById<View>(ViewIds.nickName) as TextView).text = UserSession.userName
            (this.findViewById<View>(ViewIds.snowNum) as TextView).text = UserSession.user?.number
            // A null or empty avatar loads the bundled icon instead of trying a URL.
            if (TextUtils.isEmpty(UserSession.avatar)) {
                ImageLoader.loadResourceWithOptions(App.getInstance()!!, R.mipmap.snow_icon, options, this.findViewById<View>(ViewIds.avatarIv) as ImageView)
            } else {
                ImageLoader.loadImageWithOptions(App.getInstance()!!, UserSession.avatar!!, options, this.findViewById<View>(ViewIds.avatarIv) as ImageView)
            }
        } else if (this.user != null) {
            this.setTitleRes(R.string.invite_man)
            (this.findViewById<View>(ViewIds.nickName) as TextView).text = this.user?.name
            if (TextUtils.isEmpty(this.user?.avatar)) {
                ImageLoader.loadResourceWithOptions(App.getInstance()!!, R.mipmap.snow_icon, options, this.findViewById<View>(ViewIds.avatarIv) as ImageView)
            } else {
                val avatar = this.user?.avatar!!
                if (avatar.startsWith("http")) {
                    ImageLoader.loadImageWithOptions(App.getInstance()!!, this.user?.avatar, options, this.findViewById<View>(ViewIds.avatarIv) as ImageView)
                } else {
                    ImageLoader.loadImageWithOptions(App.getInstance()!!, this.user?.avatar!!, options, this.findViewById<View>(ViewIds.avatarIv) as ImageView)
                }
            }
            (this.findViewById<View>(ViewIds.snowNum) as TextView).text = this.user?.number
        }
        // Listeners are set in both modes; onClick drops the clicks unless isUser is true.
        this.findViewById<View>(ViewIds.avatarLayout).setOnClickListener(this);
        this.findViewById<View>(ViewIds.nameLayout).setOnClickListener(this)
    }

    private fun uploadAvatar() {
        this.showLoading()
        LogUtil.debug(tag, "path:" + this.avatarPath)
        // The MD5 of the file content goes to resumableUpload as its first argument, so the same
        // picture always yields the same value.
        val md5 = CommonUtil.fileMd5(avatarPath!!)
        LogUtil.debug(tag, "md5:" + md5)
        OssHelper.resumableUpload(md5, avatarPath!!,
                object : OSSProgressCallback<ResumableUploadRequest> {
                    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                        LogUtil.error(tag, "currentSize:$currentSize,totalSize:$totalSize")

                    }
                }, object : OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
            override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                // The name is read when the upload finishes, so a rename made during the upload is
                // the one that gets sent.
                val userName = UserSession.userName.orEmpty()
                val objectKey = result?.objectKey!!
                LogUtil.debug(tag, "name:" + OssHelper.doesObjectExist(objectKey) + ",code:" + result?.statusCode)
                // The upload reports on a worker thread; the request and the screen go on on the main one.
                runOnUiThread { submitUserInfo(objectKey, userName) }
            }

            override fun onFailure(request: ResumableUploadRequest?, e: ClientException?, serviceException: ServiceException?) {
                // A failed upload only clears the loading indicator; no server request is made.
                runOnUiThread { hideLoading() }

                LogUtil.debug(tag, "clent=" + e?.message + " service=" + serviceException?.message)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens leave the profile unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            1 -> {
                val uri = data?.data
                // The path component of the returned URI is used as the file path for hashing and
                // upload.
                avatarPath = uri?.path
                uploadAvatar()
            }
            2 -> {
                val name = data?.getStringExtra("extra_name");
                // The edited name is written into the session user and then shown in the name
                // label.
                UserSession.user?.name = name;
                UserSession.user = UserSession.user!!;
                (this.findViewById<View>(ViewIds.nickName) as TextView).text = data?.getStringExtra("extra_name")

            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Clicks on another person's profile are ignored, so only the signed-in user can edit.
        if (!this.isUser) {
            return
        }
        when (v) {
            // Views are matched by identity against fresh lookups of the two rows.
            this.findViewById<View>(ViewIds.avatarLayout) -> this.chooseAvatar()
            this.findViewById<View>(ViewIds.nameLayout) -> this.editName()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val decorView = this.window.decorView
        // The light status bar flag makes the status bar icons dark.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // The layout must be in place before bindUserInfo looks up its views.
        this.addContentLayout(R.layout.activity_user_info)

        this.isUser = this.intent.getBooleanExtra("extra_is_user", false)
        this.user = this.intent.getParcelableExtra<User>("extra_user")

        this.bindUserInfo()

    }

    override fun onDestroy() {
        super.onDestroy()
        // 在离开当前Activity时候取消掉订阅关系
        RequestApi.disDisposables(UserInfoActivity::class.java.simpleName)
    }

    private fun submitUserInfo(objectKey: String, userName: String) {
        LogUtil.debug(tag, "url:" + objectKey + ",name:" + userName)
        // The presigned URL is both sent to the server and later stored as the session avatar.
        val avatarUrl = OssHelper.presignUrl(objectKey)
        RequestApi.userInfo(userName, avatarUrl!!,
                object : Consumer<OkJson<User>> {
                    override fun accept(it: OkJson<User>) {
                        this@UserInfoActivity.hideLoading()

                        LogUtil.error(tag, "it:" + it.message + "," + it.code)


                        // A non-200 reply keeps the old session avatar; the loading indicator is
                        // already hidden.
                        if (it.code != 200) {
                            return
                        }
                        // The session user is updated only after the server accepts, then the new
                        // avatar is loaded into the view.
                        UserSession.user?.avatar = avatarUrl;
                        UserSession.user = UserSession.user!!;
                        LogUtil.debug(tag, "avatarUrl:" + avatarUrl);
                        ImageLoader.loadImageWithOptions(applicationContext, avatarUrl!!, RequestOptions.circleCropTransform(), findViewById<View>(ViewIds.avatarIv) as ImageView)

                    }
                },
                object : Consumer<Throwable> {
                    // A request error only logs and clears the loading indicator, leaving the
                    // session unchanged.
                    override fun accept(it: Throwable) {
                        it.printStackTrace()
                        this@UserInfoActivity.hideLoading()
                        LogUtil.error(tag, "it:" + it.message)
                    }
                },
                UserInfoActivity::class.java.simpleName
        )
    }
}
