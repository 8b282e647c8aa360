/*
 * Holds one xuehua entry's type, Long date and amount, all nullable.
 */
package com.quavetia.welfare.network.model

class XuehuaDetailModel {
    var type: String? = null
    var date: Long? = null
    var xuehuaAmount: Double? = null
}
