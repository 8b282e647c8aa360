/*
 * Immutable xuehua Int; unlike NewRewardParam it is a data class.
 */
package com.quavetia.welfare.network.params

data class RewardParam(val xuehua: Int)
