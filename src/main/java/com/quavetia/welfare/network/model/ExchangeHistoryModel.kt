package com.quavetia.welfare.network.model

/**
 * One exchange record: cost, title, exchangeTime and a nullable list of CardModel entries.
 */
class ExchangeHistoryModel {
    var cost: Int? = null
    var title: String? = null
    var exchangeTime: Long? = null
    var cardList: List<CardModel>? = null

}
