package com.quavetia.welfare.fragment

import io.reactivex.functions.Consumer as d_2

/**
 * Ignores every error, so a failed snowball claim shows no message.
 */
internal object XueqiuApplyErrorIgnorer : d_2<Throwable> {
    override fun accept(t: Throwable) = Unit
}
