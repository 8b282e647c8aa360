package com.quavetia.welfare.network.response

/**
 * User-like record with avatar, ids, gender, name, number, phone, password and two counts, all
 * nullable and null by default.
 */
class RewardResponse(
    var avatar: String? = null,
    var fromUserId: Int? = null,
    var gender: Int? = null,
    var id: Int? = null,
    var name: String? = null,
    var number: Int? = null,
    var password: String? = null,
    var phone: String? = null,
    var xuehuaCount: Int? = null,
    var xueqiuCount: Int? = null
)
