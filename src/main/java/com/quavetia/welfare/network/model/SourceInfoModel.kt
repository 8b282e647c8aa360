/*
 * Holds only a nullable phone string, used as the sourceInfo of SnowBallDetailModel.
 */
package com.quavetia.welfare.network.model

class SourceInfoModel {
    var phone: String? = null
}
