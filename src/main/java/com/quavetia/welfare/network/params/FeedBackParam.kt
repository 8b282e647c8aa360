/*
 * Holds a feedback title, content and androidId, all null until assigned.
 */
package com.quavetia.welfare.network.params

class FeedBackParam {
    var title: String? = null
    var content: String? = null
    var androidId: String? = null
}
