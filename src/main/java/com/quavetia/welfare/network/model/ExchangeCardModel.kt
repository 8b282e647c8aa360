/*
 * Declares a class with no properties or methods.
 */
package com.quavetia.welfare.network.model

class ExchangeCardModel
