package com.quavetia.welfare.network.response

/**
 * Holds Int amount, balance, multiple, xueqiuCount and ids, plus a String type and Long data.
 */
class ShareMoneyResponse(
    var amount: Int? = null,
    var balance: Int? = null,
    var data: Long? = null,
    var id: Int? = null,
    var multiple: Int? = null,
    var type: String? = null,
    var userId: Int? = null,
    var xueqiuCount: Int? = null
)
