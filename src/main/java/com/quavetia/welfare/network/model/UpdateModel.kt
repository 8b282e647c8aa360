/*
 * Describes an app update: an md5 string, download locations, build and version numbers, a release
 * note and a force-update flag.
 */
package com.quavetia.welfare.network.model

class UpdateModel {
    var md5: String? = null
    var appUrl: String? = null
    var downloadURL: String? = null
    var build: Int? = null
    var releaseNote: String? = null
    var versionCode: Int? = null
    var versionName: String? = null
    var needForceUpdate: Boolean? = null
    var lastBuild: Int? = null
}
