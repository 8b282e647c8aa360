/*
 * Holds one goods exchange record: date, user and goods ids, goods count, name, type and info, an
 * amount and a balance.
 */
package com.quavetia.welfare.network.model

class GoodExchangeModel {
    var id: Int? = null
    var date: Long? = null
    var userId: Int? = null
    var goodsId: Int? = null
    var goodsCount: Int? = null
    var xueqiuBalance: Double? = null
    var goodsName: String? = null
    var goodsType: String? = null
    var goodsInfo: String? = null
    var xueqiuAmount: Int? = null
}
