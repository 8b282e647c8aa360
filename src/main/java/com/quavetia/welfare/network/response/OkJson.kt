/*
 * Generic envelope carrying code, message, an optional Page and a payload of type T.
 */
package com.quavetia.welfare.network.response

import com.quavetia.welfare.network.model.Page

class OkJson<T>(
    var code: Int? = null,
    var data: T? = null,
    var message: String? = null,
    var page: Page? = null
)
