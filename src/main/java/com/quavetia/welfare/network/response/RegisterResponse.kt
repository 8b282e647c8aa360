/*
 * Same shape as LoginResponse: a token string and a User, both nullable.
 */
package com.quavetia.welfare.network.response

import com.quavetia.welfare.network.model.User

class RegisterResponse(
    var token: String? = null,
    var user: User? = null
)
