/*
 * Pairs a verification code with a nested User, both null until set.
 */
package com.quavetia.welfare.network.params

import com.quavetia.welfare.network.model.User

class RegisterParam {
    var verifyCode: String? = null
    var user: User? = null
}
