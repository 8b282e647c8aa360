/*
 * Holds one game message: the sender's id, number, avatar and name, a max/min value pair, a
 * timestamp, text and a color.
 */
package com.quavetia.welfare.network.model

class GameMessageModel {
    var id: Int? = null
    var userId: Int? = null
    var userNumber: Int? = null
    var userAvatar: String? = null
    var userName: String? = null
    var maxValue: Int? = null
    var minValue: Int? = null
    var date: Long? = null
    var content: String? = null
    var color: String? = null
}
