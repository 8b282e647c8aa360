/*
 * Error consumer that discards every Throwable, for streams whose failures need no handling.
 */
package com.quavetia.welfare.activity

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {}
}
