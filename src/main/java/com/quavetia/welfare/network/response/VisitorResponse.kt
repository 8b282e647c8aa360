package com.quavetia.welfare.network.response

/**
 * One visited item: title, author, level, URL and thumbnail URL, date, id and a visitor count.
 */
class VisitorResponse(
    var authorName: String? = null,
    var date: Long? = null,
    var id: Int? = null,
    var level: String? = null,
    var thumbnailPicUrl: String? = null,
    var title: String? = null,
    var url: String? = null,
    var visitorCount: Int? = null
)
