package com.quavetia.welfare.network.model

/**
 * Mutable holder for one result record; every property is nullable and starts null.
 */
class ResultModel {
    var id: Int? = null
    var type: String? = null
    var gameId: Int? = null
    var date: Long? = null
    var resultType: String? = null
    var winCount: Double? = null
}
