package com.quavetia.welfare.network.model

class ExchangeModel {
    var isStockout: Boolean? = null //是否缺货
    var icon: String? = null //图标
    /**
     * count is held as text, not as a number.
     */
    var count: String? = null //数量
    var titleIcon: String? = null //图标说明
    var title: String? = null //标题
}
