/*
 * Holds one goods item: type, date, id, name, description, image URL, count, info and an Int
 * xueqiuCount.
 */
package com.quavetia.welfare.network.model

class GoodModel {

    var type: String? = null
    var date: Long? = null
    var id: Int? = null
    var name: String? = null
    var desc: String? = null
    var imageUrl: String? = null
    var count: Int? = null
    var info: String? = null
    var xueqiuCount: Int? = null

}
