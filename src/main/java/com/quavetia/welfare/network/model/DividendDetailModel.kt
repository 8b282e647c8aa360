/*
 * Nullable dividend summary figures, with a toString that builds its text from the class's
 * declared fields by reflection.
 */
package com.quavetia.welfare.network.model

class DividendDetailModel {
    var totalDividend: Double? = null
    var todayDividend: Double? = null
    var totalXueqiuDividend: Double? = null
    var aliveUserCount: Int? = null
    var totalRegisteDividend: Double? = null
    var shareRuleQuestionImage: String? = null
    var shareMoneyPerXueqiu: Double? = null
    var xueqiuShareAgreementImage: String? = null
    var xueqiuResidual: Double? = null

    // lists every declared field as name:value
    override fun toString(): String {
        var result = StringBuilder()
        // Reflection gives no set field order, and pairs are joined with no separator, so the
        // output looks like totalDividend:2.0todayDividend:null.
        for (field in DividendDetailModel::class.java.declaredFields) {
            result.append(field.name)
            result.append(":")
            // Reads the field's current value from this instance. A null field is appended as the
            // text null.
            result.append(field.get(this))
        }
        return result.toString()
    }
}
