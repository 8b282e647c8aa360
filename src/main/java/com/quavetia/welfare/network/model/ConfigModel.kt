/*
 * Holds one key and one value, both nullable, as a plain mutable pair.
 */
package com.quavetia.welfare.network.model

class ConfigModel {
    var key: String? = null
    var value: String? = null
}
