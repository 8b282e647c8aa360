/*
 * Nullable holder for one barrage entry: user id, name, number and avatar, plus date, content,
 * color and id.
 */
package com.quavetia.welfare.network.model

class BarrageModel {
    var userId: Int? = null
    var userName: String? = null
    var userNumber: String? = null
    var userAvatar: String? = null
    var date: Long? = null
    var content: String? = null
    var color: String? = null
    var id: Int? = null
}
