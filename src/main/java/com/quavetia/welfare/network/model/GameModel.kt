/*
 * Holds a game's id, its status string and two timestamps, date and statusDate.
 */
package com.quavetia.welfare.network.model

class GameModel {

    var id: Int? = null
    var status: String? = null
    var date: Long? = null
    var statusDate: Long? = null
}
