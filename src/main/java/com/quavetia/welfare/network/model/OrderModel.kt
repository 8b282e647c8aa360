/*
 * Holds one order's data as mutable nullable properties; each starts null until assigned, so every
 * read must handle null.
 */
package com.quavetia.welfare.network.model

class OrderModel {
    var id: Int? = null
    var userId: Int? = null
    var type: String? = null
    var amount: Double? = null
    var number: String? = null
    var title: String? = null
    var date: Long? = null
    var status: String? = null
    var payInfo: String? = null
    var signInfo: String? = null
}
