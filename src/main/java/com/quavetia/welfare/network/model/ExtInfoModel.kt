/*
 * Extra info that nests a nullable ChargeCardModel and a nullable UserModel.
 */
package com.quavetia.welfare.network.model

class ExtInfoModel {
    var chargeCard: ChargeCardModel? = null
    var user: UserModel? = null
}
