/*
 * Holds a rule's id, title, icon URL and content; all are nullable.
 */
package com.quavetia.welfare.network.model

class RuleModel {
    var id: Int? = null
    var title: String? = null
    var iconUrl: String? = null
    var content: String? = null
}
