/*
 * Holds nullable Float shares for green, red and yellow.
 */
package com.quavetia.welfare.network.model

class BetPercentModel {
    var green: Float? = null
    var red: Float? = null
    var yellow: Float? = null
}
