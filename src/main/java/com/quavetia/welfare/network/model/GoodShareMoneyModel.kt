/*
 * Holds only a gender string and an Int count, both nullable.
 */
package com.quavetia.welfare.network.model

class GoodShareMoneyModel {

    var gender: String? = null
    var xuehuaCount: Int? = null
}
