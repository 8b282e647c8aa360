package com.quavetia.welfare.fragment

import io.reactivex.functions.Consumer as d_2

/**
 * Ignores every error, so a failed today-info request changes nothing and shows no message.
 */
internal object TodayUserInfoErrorIgnorer : d_2<Throwable> {
    override fun accept(t: Throwable) = Unit
}
