/*
 * Holds share-money totals, a xueqiu total and three hasApply flags; each flag may be null, which
 * is neither true nor false.
 */
package com.quavetia.welfare.network.model

class SnowTreeModel {
    var totalShareMoney: Double? = null
    var todayShareMoney: Double? = null
    var totalXueqiuCount: Double? = null
    var hasApplyXuehua: Boolean? = null
    var hasApplyXueqiu: Boolean? = null
    var hasApplyShareMoney: Boolean? = null

}
