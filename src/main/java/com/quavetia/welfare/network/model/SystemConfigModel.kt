/*
 * Holds three nullable config strings: justiceVideo, gpTitle and gpUrl.
 */
package com.quavetia.welfare.network.model

class SystemConfigModel {
    var justiceVideo: String? = null
    var gpTitle: String? = null
    var gpUrl: String? = null
}
