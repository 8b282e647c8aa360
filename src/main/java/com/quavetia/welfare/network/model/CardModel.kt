/*
 * Nullable card record: id, number, pwd, name, status, type, date and xueqiuCount.
 */
package com.quavetia.welfare.network.model

class CardModel {
    var id: Int? = null
    var number: String? = null
    var pwd: String? = null
    var name: String? = null
    var status: String? = null
    var type: String? = null
    var date: Long? = null
    var xueqiuCount: Int? = null

}
