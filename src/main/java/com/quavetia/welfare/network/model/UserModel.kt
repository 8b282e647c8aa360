/*
 * Pairs a user's number and phone, both required and mutable.
 */
package com.quavetia.welfare.network.model

class UserModel(var number: String, var phone: String)
