/*
 * Holds one immutable phone string, compared by value as a data class.
 */
package com.quavetia.welfare.network.params

data class SendRegisterVerifyCodeParam(val phone: String)
