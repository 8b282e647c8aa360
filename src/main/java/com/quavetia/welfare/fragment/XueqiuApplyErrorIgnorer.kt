package com.quavetia.welfare.fragment

import c.a.u.d_2

/**
 * Ignores every error, so a failed snowball claim shows no message.
 */
internal object XueqiuApplyErrorIgnorer : d_2<Throwable> {
    override fun accept(t: Throwable) = Unit
}
