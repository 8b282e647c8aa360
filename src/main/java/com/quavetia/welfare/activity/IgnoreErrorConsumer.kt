package com.quavetia.welfare.activity

import io.reactivex.functions.Consumer as d_2

internal object IgnoreErrorConsumer : d_2<Throwable> {

    /**
     * Drops every Throwable without logging; use only where errors need no reaction.
     */
    override fun accept(t: Throwable) {}
}
