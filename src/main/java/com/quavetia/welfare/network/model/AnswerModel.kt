/*
 * Nullable holder for one answer: title, content, ids and a Long date.
 */
package com.quavetia.welfare.network.model

class AnswerModel {
    var title: String? = null
    var content: String? = null
    var id: Int? = null
    var userId: Int? = null
    var date: Long? = null

}
