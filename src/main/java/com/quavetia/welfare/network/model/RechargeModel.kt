/*
 * Pairs a recharge amount with a time; both are nullable and start null.
 */
package com.quavetia.welfare.network.model

class RechargeModel {
    var recharge: Double? = null
    var time: Long? = null
}
