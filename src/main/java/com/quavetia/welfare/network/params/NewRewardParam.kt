/*
 * Wraps one required Int xuehua value that can be reassigned later.
 */
package com.quavetia.welfare.network.params

class NewRewardParam(var xuehua: Int)
