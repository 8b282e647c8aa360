/*
 * Implements an RxJava error consumer that discards every throwable, leaving no trace.
 */
package com.quavetia.welfare.fragment

import io.reactivex.functions.Consumer

internal object UserDetailErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) = Unit
}
