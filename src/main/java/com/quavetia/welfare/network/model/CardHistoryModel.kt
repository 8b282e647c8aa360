/*
 * Holds a card's number and pwd, both nullable strings.
 */
package com.quavetia.welfare.network.model

class CardHistoryModel {
    var number: String? = null
    var pwd: String? = null
}
