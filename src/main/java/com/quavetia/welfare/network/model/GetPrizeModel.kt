/*
 * Holds user fields: id, gender, avatar, phone, password, fromUserId, number, name, and one Double
 * count and one Int count.
 */
package com.quavetia.welfare.network.model

class GetPrizeModel {

    var id:Int? = null
    var gender:String? = null
    var avatar:String? = null
    var phone:String? = null
    var password:String? = null
    var fromUserId:Int? = null
    var number:Int? = null
    var name:String? = null
    var xueqiuCount:Double? = null
    var xuehuaCount:Int? = null
}
