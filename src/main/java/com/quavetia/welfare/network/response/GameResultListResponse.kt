/*
 * Holds a GameResultModel list with the accumulated win count and the maximum continuous win.
 */
package com.quavetia.welfare.network.response

import com.quavetia.welfare.network.model.GameResultModel

class GameResultListResponse(
    var accumulateWinCount: Int? = null,
    var maxContinuousWin: Int? = null,
    var resultList: List<GameResultModel>? = null
)
