/*
 * Holds one game result: its type fields, game id, counts, a timestamp and a list of BetModel
 * entries.
 */
package com.quavetia.welfare.network.model

class GameResultModel {

    var id: Int? = null
    var date: Long? = null
    var resultType: String? = null
    var type: String? = null
    var gameId: Int? = null
    var continuousCount: Int? = null
    var winCount: Int? = null
    var betList: List<BetModel>? = null
}
