/*
 * Holds one share record: id, type, account, a whole-number amount and a date.
 */
package com.quavetia.welfare.network.model

class ShareRecordModel {
    var id: Int? = null
    var type: String? = null
    var account: String? = null
    var amount: Int? = null
    var date: Long? = null
}
