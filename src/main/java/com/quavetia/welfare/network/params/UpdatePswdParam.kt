/*
 * Positional construction takes verifyCode, then password, then phone, so named arguments avoid
 * mixups.
 */
package com.quavetia.welfare.network.params

data class UpdatePswdParam(val verifyCode: String, val password: String, val phone: String)
