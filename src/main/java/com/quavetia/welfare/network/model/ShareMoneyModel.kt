/*
 * Holds one share-money entry; a non-null type string can be passed to
 * ShareMoneyType.getShareMoneyType to get its constant.
 */
package com.quavetia.welfare.network.model

class ShareMoneyModel {
    var id: Int? = null
    var userId: Int? = null
    var amount: Double? = null
    var type: String? = null
    var date: Long? = null
    var xueqiuCount: Double? = null
    var multipe: Double? = null
    var balance: Double? = null
}
