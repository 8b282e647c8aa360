/*
 * Holds the service code image and contact phone, both nullable.
 */
package com.quavetia.welfare.network.model

class CustomerModel {
    var serviceCodeImage: String? = null

    var contactPhone: String? = null
}
