/*
 * Holds an id with xueqiuCount and useCount as nullable Int counts.
 */
package com.quavetia.welfare.network.model

class ShareMoneyCardHistoryModel {
    var id: Int? = null
    var xueqiuCount: Int? = null
    var useCount: Int? = null
}
