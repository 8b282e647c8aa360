/*
 * Immutable login values; as a data class it gets equals, hashCode and copy.
 */
package com.quavetia.welfare.network.params

data class LoginParam(val phone: String, val password: String, val verifyCode: String)
