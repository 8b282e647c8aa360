package com.quavetia.welfare.network.response

/**
 * Generic envelope with code, message, wsMessageId and a payload of type T.
 */
class WsJson<T>(
    var code: Int? = null,
    var data: T? = null,
    var message: String? = null,
    var wsMessageId: Int? = null
)
