/*
 * Enumerates snow record types, each pairing a string type with description text; getSnowType
 * turns a raw string back into its constant.
 */
package com.quavetia.welfare.network.model

/**
 * All type values are distinct, so each string maps to at most one constant.
 */
enum class SnowType(val type: String, val description: String) {
    REWARD("reward", "打赏文章"),
    NEWS("news", "资讯阅读收益"),
    INVITE("invite", "邀请收益"),
    CHARGE("charge", "雪花充值"),
    REDUCE("reduce", "雪花划扣"),
    CONVERSION("conversion", "兑换"),
    SNOWTREE("snowTree", "雪花树收益"),
    FRIEND("friend", "直接好友"),
    FRIEND1("friend1", "间接好友阅读佣金"),
    GAME("game", "游戏收益"),
    ACTIVITY("activity", "游戏活动收益"),
    DIVIDEND("dividend", "分红"),
    WECHATPAY("wechatPay", "微信支付"),
    ALIPAY("alipay", "支付宝支付"),
    SNOW_TREE_XUEQIU("snowTreeXueqiu", "雪花树-领取雪球"),
    SHARE_MONEY_CARD("shareMoneyCard", "换分红体验卡"),
    REGISTE("registe", "注册送雪球");

    companion object {
        /**
         * Each branch uses exact, case-sensitive equality, and every constant has one branch, so
         * branch order does not matter; a constant added without a branch is never returned.
         * Example: "friend1" gives FRIEND1, never FRIEND, while "snowtree" gives null because the
         * type of SNOWTREE is "snowTree".
         */
        fun getSnowType(type: String): SnowType? {
            return when (type) {
                REWARD.type -> REWARD
                NEWS.type -> NEWS
                INVITE.type -> INVITE
                CHARGE.type -> CHARGE
                REDUCE.type -> REDUCE
                CONVERSION.type -> CONVERSION
                SNOWTREE.type -> SNOWTREE
                FRIEND.type -> FRIEND
                FRIEND1.type -> FRIEND1
                GAME.type -> GAME
                ACTIVITY.type -> ACTIVITY
                DIVIDEND.type -> DIVIDEND
                WECHATPAY.type -> WECHATPAY
                ALIPAY.type -> ALIPAY
                REGISTE.type -> REGISTE
                SNOW_TREE_XUEQIU.type -> SNOW_TREE_XUEQIU
                SHARE_MONEY_CARD.type -> SHARE_MONEY_CARD
                else -> null
            }
        }
    }
}
