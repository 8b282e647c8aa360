package com.quavetia.welfare.fragment

import c.a.u.d_2

/**
 * Ignores every error, so a failed user-detail request leaves the counts unchanged.
 */
internal object UserDetailErrorIgnorer : d_2<Throwable> {
    override fun accept(t: Throwable) = Unit
}
