/*
 * Nullable feedback message: title, content, id, userId, toUserId and date.
 */
package com.quavetia.welfare.network.model

class FeedBackModel {
    var id: Int? = null
    var title: String? = null
    var content: String? = null
    var userId: Int? = null
    var toUserId: Int? = null
    var date: Long? = null
}
