package com.quavetia.welfare.app

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

/**
 * Event bus between screens; posting is safe from any thread.
 */
object RxBus {
    private val bus = PublishProcessor.create<Any>().toSerialized()

    val instance: RxBus get() = this

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toFlowable(eventType: Class<T>): Flowable<T> = bus.ofType(eventType)
}
