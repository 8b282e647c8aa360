/*
 * Maps three type strings to enum constants with display text; getShareMoneyType matches the
 * exact, case-sensitive string and returns null otherwise.
 */
package com.quavetia.welfare.network.model

enum class ShareMoneyType(val type: String, val desc: String) {
    XUEQIU("xueqiu", "现金分红"),
    REGISTE("registe", "注册"),
    INVITE("invite", "推荐");

    companion object{
        /**
         * Example: "invite" gives INVITE, but "Invite" gives null.
         */
        fun getShareMoneyType(type: String): ShareMoneyType? {
            return when(type) {
                XUEQIU.type -> XUEQIU
                REGISTE.type -> REGISTE
                INVITE.type -> INVITE
                else -> null
            }
        }
    }
}
