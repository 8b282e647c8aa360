/*
 * Groups an id, an intro video and four image strings; every property starts null.
 */
package com.quavetia.welfare.network.model

class SchoolModel {
    var id: Int? = null
    var introVideo: String? = null
    var ruleImage: String? = null
    var recycleImage: String? = null
    var inviteAwardImage: String? = null
    var xueqiuAwardImage: String? = null
}
