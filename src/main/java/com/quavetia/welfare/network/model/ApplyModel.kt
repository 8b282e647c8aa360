/*
 * Holds amount and hasApply, whose private setters leave them read-only to outside code.
 */
package com.quavetia.welfare.network.model

class ApplyModel {
    var amount: Double? = null
        private set
    var hasApply: Boolean? = null
        private set
}
