/*
 * Holds one live entry: title, push and pull URLs, a LiveStatus, content, image URL, id and date.
 */
package com.quavetia.welfare.network.model

class LiveModel {
    var id: Int? = null
    var date: Long? = null
    var title: String? = null
    var pushUrl: String? = null
    var pullUrl: String? = null
    var status: LiveStatus? = null
    var content: String? = null
    var imageUrl: String? = null
}
