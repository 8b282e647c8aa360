/*
 * Holds one bet result: a list of BetResultModel entries plus counts, balance, ids and type
 * strings, every field nullable and null by default.
 */
package com.quavetia.welfare.network.response

import com.quavetia.welfare.network.model.BetResultModel

class BetResultReponse(
    var betList: List<BetResultModel>? = null,
    var continuousCount: Int? = null,
    var date: Long? = null,
    var gameId: Int? = null,
    var id: Int? = null,
    var kickbackBalance: Int? = null,
    var resultType: String? = null,
    var type: String? = null,
    var userId: Int? = null,
    var winCount: Int? = null
)
