/*
 * Nullable record of one dividend entry: its type, extInfo string, amount, xueqiuCount, balance,
 * multiple, user and date.
 */
package com.quavetia.welfare.network.model

class DividendModel {
    var id: Int? = null
    var type: String? = null
    var extInfo: String? = null
    var amount: Double? = null
    var userId: Int? = null
    var date: Long? = null
    var xueqiuCount: Double? = null //多少雪球
    var balance: Double? = null
    var multiple: Double? = null
    var userPhone: String? = null

}
