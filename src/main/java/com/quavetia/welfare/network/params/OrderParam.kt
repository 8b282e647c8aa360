/*
 * Holds a user id, type, Float amount and title, all nullable.
 */
package com.quavetia.welfare.network.params

class OrderParam {
    var userId: Int? = null
    var type: String? = null
    var amount: Float? = null
    var title: String? = null
}
