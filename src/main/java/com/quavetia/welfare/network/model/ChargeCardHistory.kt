/*
 * One charge history entry, whose extInfo nests the card and user details.
 */
package com.quavetia.welfare.network.model

class ChargeCardHistory {
    var date: Long? = null
    var extInfo: ExtInfoModel? = null
    var sourceInfo: String? = null
    var xueqiuAmount: Int? = null
}
