/*
 * Holds one snow-ball detail record with amounts, balances, source info and date; toString builds
 * a short one-line summary.
 */
package com.quavetia.welfare.network.model

import app.util.CommonUtil

class SnowBallDetailModel {
    var id: Int? = null
    var userId: Int? = null
    var type: String? = null
    var xueqiuAmount: Double? = null
    var xueqiuBalance: Double? = null
    var xuehuaAmount: Int? = null
    var xuehuaBalance: Int? = null
    var date: Long? = null
    var sourceInfo: SourceInfoModel? = null
    var sourceId: Int? = null
    /**
     * Requires a non-null date: date!! throws NullPointerException before
     * CommonUtil.formatMonthDayTime is called.
     */
    override fun toString(): String {
        return "id:${id},type:${type},date:${CommonUtil.formatMonthDayTime(date!!)},xueqiuAmount:${xueqiuAmount}"
    }
}
