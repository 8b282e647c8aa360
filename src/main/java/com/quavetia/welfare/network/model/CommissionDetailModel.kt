/*
 * Commission figures. Only percent is non-null, starting at 0.0, and the other fields start as
 * null.
 */
package com.quavetia.welfare.network.model

class CommissionDetailModel {
    var totalXueqiuCount: Double? = null
    var type: String? = null
    var xueqiuCount: Double? = null
    var percent: Double = 0.toDouble()
    var friendCount: Int? = null
}
