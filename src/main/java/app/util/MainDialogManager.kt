/*
 * Checks for an app update and, when the server reports a newer build, offers it, downloads the
 * APK, verifies it and starts the installer. checkUpdate fetches the remote config list. The
 * "app_info" entry fills the shared updateInfo, and when its versionCode is above the installed
 * one, show builds the update dialog. The confirm button runs InstallClickListener, which calls
 * createDownloadTask to start a FileDownloadTask carrying an ApkRenameTask; that task checks the
 * MD5, renames the file and calls installApk. updateInfo, dialog and downloadTask are object-level
 * state shared by all these steps, so updateInfo must be set before any dialog or download begins.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.widget.Toast
import androidx.core.content.FileProvider
import app.game.dialog.FirstLoginDialog
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.ConfigModel
import com.quavetia.welfare.network.model.UpdateModel
import com.quavetia.welfare.network.response.OkJson
import io.reactivex.functions.Consumer
import java.io.File
import java.lang.ref.WeakReference
import org.json.JSONObject

object MainDialogManager {

    /**
     * Filled by getConfig from the "app_info" entry. Later steps force-unwrap versionName,
     * downloadURL, releaseNote and needForceUpdate from it, so the dialog and download paths must
     * not run before getConfig has set it.
     */
    private var updateInfo: UpdateModel? = null
    /**
     * The single dialog this object owns; show replaces it, and the install path reuses it to
     * display download progress.
     */
    private var dialog: FirstLoginDialog? = null
    /**
     * Non-null while a download is running. show uses it to move progress onto a newly built
     * dialog, and ApkRenameTask sets it back to null on both its success and failure paths.
     */
    private var downloadTask: FileDownloadTask? = null

    /**
     * Confirm-button handler: it prepares the "app" folder under the external cache dir, removes
     * any earlier "<versionName>.apk" there, switches the dialog to progress mode and starts the
     * download.
     */
    class InstallClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, which: Int) {
            val appPath: File = File(App.instance?.externalCacheDir, "/app/")
            if (!appPath.exists()) {
                appPath.mkdirs()
            }
            // Example: versionName "2.1.0" deletes ".../app/2.1.0.apk" before the new download
            // starts.
            val apkFile = File(appPath, "${updateInfo?.versionName}.apk")
            LogUtil.debug("MainDialogManager", "appPath:${appPath.absolutePath},apkFile:${apkFile.absolutePath}")
            if (apkFile.exists()) {
                apkFile.delete()
            }
            dialog?.showProgress()
            // The returned task is stored so that a later show call can rebind the progress
            // display to its new dialog.
            downloadTask = createDownloadTask(activity, updateInfo?.downloadURL!!, dialog!!, appPath.absolutePath)
        }
    }

    /**
     * 1.弹出更新提示对话框
     */
    private fun show(activity: Activity) {
        // Only one update dialog is kept: a previous one that is still visible is dismissed before
        // the new one replaces it.
        if (dialog != null) {
            if (dialog?.isShowing!!) {
                dialog?.dismiss()
            }
        }
        dialog = FirstLoginDialog(activity).apply {
            setTitleRes(R.string.update_title)
            setContent(updateInfo?.releaseNote!!)
            setCancelText(R.string.do_it_later, true)
            setSnowBallText(R.string.update_now)
            setCancelClickListener(DismissClickListener)
            setSnowBallClickListener(InstallClickListener(activity))
            setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {

                }
            })
            setCanceledOnTouchOutside(false)
            // For a forced update the key listener consumes every key, so Back cannot close the
            // dialog, and the cancel button is hidden; together with
            // setCanceledOnTouchOutside(false), no outside touch, Back press or cancel tap closes
            // it.
            if (updateInfo?.needForceUpdate!!) {
                setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                        return true
                    }
                })
                setCancelVisible(false)
            }
        }

        // 若已有下载任务在进行，将下载进度改为显示在新的对话框上
        try {
            if (downloadTask != null) {
                dialog?.showProgress()
                downloadTask?.setDialog(dialog!!)
            }
            // Any exception thrown while showing, for example when the activity's window is gone,
            // is swallowed, and no dialog appears.
            dialog?.show()
        } catch (e: Exception) {

        }
    }

    /**
     * Requests the remote config list and acts on two keys: "app_info" drives the update check and
     * "share_money_pic" is cached in Prefs. Other keys are ignored, and a response whose code is
     * not 200 or whose data is null does nothing. Request errors go to ErrorLogger.
     */
    private fun getConfig(activity: Activity) {
        RequestApi.getConfig(object : Consumer<OkJson<List<ConfigModel>>> {
            override fun accept(it: OkJson<List<ConfigModel>>) {
                if (it.code == 200 && it.data != null) {
                    for (config in it.data!!) {
                        if (config.key == "app_info") {
                            LogUtil.debug("MainDialogManager", "obj : ${config.value}")
                            // config.value must be a JSON object. Missing fields fall back to the
                            // opt* defaults, so a missing mVersionCode gives 0 and never triggers
                            // the dialog.
                            val obj = JSONObject(config.value)
                            // A fresh UpdateModel replaces the previous one on every matching
                            // response, and ApkRenameTask reads whichever one is current when it
                            // runs.
                            updateInfo = UpdateModel()
                            updateInfo?.versionCode = obj.optInt("mVersionCode")
                            LogUtil.debug("MainDialogManager", "version : ${updateInfo?.versionCode}")
                            updateInfo?.downloadURL = obj.optString("mDownloadUrl")
                            LogUtil.debug("MainDialogManager", "downloadURL : ${updateInfo?.downloadURL}")
                            updateInfo?.versionName = obj.optString("mVersionName")
                            LogUtil.debug("MainDialogManager", "versionName : ${updateInfo?.versionName}")
                            updateInfo?.releaseNote = obj.optString("mDesc")
                            LogUtil.debug("MainDialogManager", "releaseNote : ${updateInfo?.releaseNote}")
                            updateInfo?.needForceUpdate = obj.optBoolean("mIsForce")
                            LogUtil.debug("MainDialogManager", "needForceUpdate : ${updateInfo?.needForceUpdate}")
                            updateInfo?.md5 = obj.optString("mMd5")
                            LogUtil.debug("MainDialogManager", "md5 : ${updateInfo?.md5}")

                            val packageInfo = activity.packageManager.getPackageInfo(activity?.packageName, 0)
                            // 当前应用的版本号
                            val appVersion = packageInfo.versionCode
                            LogUtil.debug(
                                "MainDialogManager",
                                "appVersion:${appVersion},version:${updateInfo?.versionCode}"
                            )
                            // Example: installed versionCode 3 and remote 5 shows the dialog; a
                            // remote value of 3 or lower shows nothing.
                            if (appVersion < updateInfo?.versionCode!!) {
                                show(activity)
                            }
                        }

                        if (config.key == "share_money_pic") {
                            LogUtil.debug("MainDialogManager", "pic : ${config.value}")
                            // Only the raw value is stored. It is force-unwrapped, so a null value
                            // throws here.
                            Prefs.putString("share_money_pic", config.value!!)
                        }
                    }
                }
            }
        }, ErrorLogger, activity.javaClass.simpleName)
    }

    /**
     * Public entry point. The check is asynchronous, so any dialog appears only after the config
     * response arrives.
     */
    fun checkUpdate(activity: Activity) {
        getConfig(activity)
    }

    /**
     * Cancel-button handler shared by every dialog; it only dismisses and leaves a running
     * download untouched.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Logs only the throwable's message, so a failed config request shows nothing to the user.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtil.error("MainDialogManager", "msg:" + t.message)
        }
    }

    /**
     * 进行文件下载
     *
     * @param activity 当前页面
     * @param downloadUrl 文件下载路径
     * @param progressDialog 下载中进度
     * @param path apk 保存目录
     * @return 文件下载任务
     */
    fun createDownloadTask(activity: Activity, downloadUrl: String, progressDialog: FirstLoginDialog, path: String): FileDownloadTask? {
        val context = WeakReference<Context>(activity).get()
        // Without WRITE_EXTERNAL_STORAGE the user sees a toast and null is returned, so no
        // download starts.
        return if (hasStoragePermission(context!!)) {
            val name: String = updateInfo?.versionName!!
            // The rename task gets the same directory and dialog passed to FileDownloadTask, so it
            // can find the file and close the progress view.
            val task = ApkRenameTask(path, activity, progressDialog)
            val downloadTask = FileDownloadTask(activity, name, path, downloadUrl, progressDialog, task)
            // Runs on the shared thread pool rather than AsyncTask's serial default executor, so
            // it does not queue behind other AsyncTasks.
            downloadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR)
            downloadTask
        } else {
            Toast.makeText(
                context.applicationContext,
                context.getString(R.string.no_storage_permission),
                Toast.LENGTH_SHORT
            ).show()
            null
        }
    }

    /**
     * 重命名apk名称任务对象
     */
    class ApkRenameTask constructor(
        private val apkPath: String,
        private val activity: Activity,
        private val messageDialog: FirstLoginDialog
    ) : Runnable {
        override fun run() {
            // Looks for a file named exactly versionName, with no extension, which is the same
            // name handed to FileDownloadTask. A missing file is treated as a failed download.
            val apkNormal = File(apkPath, updateInfo?.versionName)
            if (!apkNormal.exists()) {
                // 下载失败：释放下载对象，隐藏进度对话框
                downloadTask = null
                messageDialog.dismiss()
                return
            }

            val apkFinal = File(apkPath, "${updateInfo?.versionName}.apk")
            // md5 与配置不符的文件不安装，直接删除
            val succeed = CommonUtil.fileMd5(apkNormal.absolutePath).equals(updateInfo?.md5, true) && apkNormal.renameTo(apkFinal)
            if (succeed) {
                //开始安装
                installApk(apkFinal.absolutePath, activity)
            } else {
                apkNormal.delete()
            }
            // 释放下载对象
            downloadTask = null
            messageDialog.dismiss()// 隐藏进度对话框
        }
    }

    /**
     * 安装apk
     */
    private fun installApk(filePath: String, activity: Activity) {
        LogUtil.debug("MainDialogManager", "开始执行安装: $filePath")
        val file = File(filePath)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //版本大于 N ，开始使用fileProvider进行安装
            LogUtil.debug("MainDialogManager","版本大于 N ，开始使用 fileProvider 进行安装")
            intent.run {
                setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name itself, so the manifest's FileProvider must
                // declare exactly that authority, with a path covering the external cache "app"
                // folder.
                val apkUri = FileProvider.getUriForFile(activity, activity.packageName, file);
                setDataAndType(apkUri, "application/vnd.android.package-archive")
            }

        } else {
            LogUtil.debug("MainDialogManager","正常进行安装")
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        activity.startActivity(intent)
    }

    /**
     * 检查是否有存储权限
     *
     * @param context 用于检查该权限的上下文
     * @return 当前权限状态
     */
    private fun hasStoragePermission(context: Context): Boolean {
        // True only when WRITE_EXTERNAL_STORAGE is already granted; this method never requests the
        // permission.
        return if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) false else true
    }
}
