/*
 * Holds an optional name and avatar, both null until assigned.
 */
package com.quavetia.welfare.network.params

class UserInfoParam {
    var name: String? = null
    var avatar: String? = null
}
