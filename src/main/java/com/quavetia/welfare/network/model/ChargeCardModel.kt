package com.quavetia.welfare.network.model

/**
 * Card details whose number, pwd and name must all be non-null strings.
 */
class ChargeCardModel(var number: String, var pwd: String, var name: String)
