/*
 * Status reply whose data is a plain String, with code, message and wsMessageId.
 */
package com.quavetia.welfare.network.response

class GameStatusResponse(
    var code: Int? = null,
    var data: String? = null,
    var message: String? = null,
    var wsMessageId: Int? = null
)
