/*
 * Nullable record of one bet: ids, date, count and type.
 */
package com.quavetia.welfare.network.model

class BetModel {
    var id: Int? = null
    var gameId: Int? = null
    var userId: Int? = null
    var date: Long? = null
    var count: Int? = null
    var type: String? = null
}
