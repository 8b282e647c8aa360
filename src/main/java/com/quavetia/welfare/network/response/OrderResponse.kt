package com.quavetia.welfare.network.response

/**
 * Order record: a Float amount, Long data, id, number, pay and sign info strings, status, title,
 * type and userId.
 */
class OrderResponse(
    var amount: Float? = null,
    var data: Long? = null,
    var id: Int? = null,
    var number: String? = null,
    var payInfo: String? = null,
    var signInfo: String? = null,
    var status: String? = null,
    var title: String? = null,
    var type: String? = null,
    var userId: Int? = null
)
