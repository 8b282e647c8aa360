/*
 * Holds a bet's ids, date, count, type and gameId, all initially null.
 */
package com.quavetia.welfare.network.params

class BetParam {
    var id: Int? = null
    var userId: String? = null
    var date: Long? = null
    var count: Int? = null
    var type: String? = null
    var gameId: String? = null
}
