package com.quavetia.welfare.fragment

import io.reactivex.functions.Consumer as d_2

/**
 * Ignores every error, so a failed user-detail request leaves the counts unchanged.
 */
internal object UserDetailErrorIgnorer : d_2<Throwable> {
    override fun accept(t: Throwable) = Unit
}
