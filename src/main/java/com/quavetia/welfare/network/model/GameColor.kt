/*
 * Plain holder pairing an id with a color string, both nullable.
 */
package com.quavetia.welfare.network.model

class GameColor {
    var id: Int? = null
    var color: String? = null
}
