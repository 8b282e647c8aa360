/*
 * Nullable holder for app update info: version name and code, force flag, MD5, size and download
 * URL.
 */
package com.quavetia.welfare.network.model

class AppInfoModel {
    var mVersionName: String? = null
    var mVersionCode: String? = null
    var mIsForce: Boolean? = null
    var mDesc: String? = null
    var mMd5: String? = null
    var mTitle: String? = null
    var mFileSize: Long? = null
    var mDownloadUrl: String? = null
}
