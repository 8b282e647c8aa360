/*
 * Holds a goods id together with a Double count and a use count.
 */
package com.quavetia.welfare.network.model

class GoodInfoModel {
    var id: Int? = null
    var xueqiuCount: Double? = null
    var useCount: Int? = null
}
