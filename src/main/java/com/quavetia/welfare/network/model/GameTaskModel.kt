/*
 * Holds one task tied to a user and a game: name, text, prize, status, target and current
 * progress, image, an enabled flag and a date.
 */
package com.quavetia.welfare.network.model

class GameTaskModel {

    var id:Int? = null
    var name:String? = null
    var content:String? = null
    var prize:Double? = null
    var status:String? = null
    var target:Int? = null
    var current:Int? = null
    var image:String? = null
    var enable:Boolean? = null
    var userId:Int? = null
    var gameId:Int? = null
    var date:Long? = null
}
