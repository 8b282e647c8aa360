/*
 * Holds game state: a pause flag and message, three colour percentages, a live URL, the next start
 * time and a ResultModel list.
 */
package com.quavetia.welfare.network.response

import com.quavetia.welfare.network.model.ResultModel

class GameInfoResponse(
    var gamePause: Boolean? = null,
    var gamePauseMessage: String? = null,
    var greenPercent: Float? = null,
    var liveUrl: String? = null,
    var nextGameStartTime: Long? = null,
    var redPercent: Float? = null,
    var resultList: List<ResultModel>? = null,
    var yellowPercent: Float? = null
)
