package com.quavetia.welfare.activity

import c.a.u.d_2

internal object IgnoreErrorConsumer : d_2<Throwable> {

    /**
     * Drops every Throwable without logging; use only where errors need no reaction.
     */
    override fun accept(t: Throwable) {}
}
