/*
 * Holds a system message; its id is a String, not an Int.
 */
package com.quavetia.welfare.network.model

class SysMsgModel {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var date: Long? = null
}
