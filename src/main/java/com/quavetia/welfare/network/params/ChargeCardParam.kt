/*
 * Pairs a required type with a required count, both mutable afterward.
 */
package com.quavetia.welfare.network.params

class ChargeCardParam(var type: String, var count: Int)
