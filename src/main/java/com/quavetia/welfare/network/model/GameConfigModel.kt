/*
 * Holds game configuration: start and end times, four durations, limits and a max/min pair, each
 * nullable until set.
 */
package com.quavetia.welfare.network.model

class GameConfigModel {

    var startTime: Long? = null
    var endTime: Long? = null
    var minXueqiuLimit: Int? = null
    var xueqiuLimitOfEachGame: Double? = null
    var betDuration: Int? = null
    var openDuration: Int? = null
    var resetDuration: Int? = null
    var waitDuration: Int? = null

    var qushiMax:Int? = null
    var qushiMin:Int? = null
}
