/*
 * Immutable id and count pair; as a plain class, its equality is by reference.
 */
package com.quavetia.welfare.network.params

class ShareMoneyParam(val id: Int, val count: Int)
