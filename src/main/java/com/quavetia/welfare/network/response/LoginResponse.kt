/*
 * Pairs a token string with a User, and both stay null when not set.
 */
package com.quavetia.welfare.network.response

import com.quavetia.welfare.network.model.User

class LoginResponse(
    var token: String? = null,
    var user: User? = null
)
