/*
 * Nullable bet result: the same fields as BetModel plus an Int backCount.
 */
package com.quavetia.welfare.network.model

class BetResultModel {
    var id: Int? = null
    var gameId: Int? = null
    var userId: Int? = null
    var date: Long? = null
    var backCount: Int? = null
    var type: String? = null
    var count: Int? = null
}
