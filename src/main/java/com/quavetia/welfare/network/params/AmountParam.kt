/*
 * Pairs a type string with a Float amount, both starting null.
 */
package com.quavetia.welfare.network.params

class AmountParam {
    var type: String? = null
    var amount: Float? = null
}
