/*
 * Wraps another RxJava consumer. An OkJson result with code 401 goes to
 * CommonUtil.handleUnauthorized and is dropped, and every other value is passed to the wrapped
 * consumer.
 */
package com.quavetia.welfare.network

import app.util.CommonUtil

import io.reactivex.functions.Consumer

import com.quavetia.welfare.network.response.OkJson

class GameConsumer<T>(val consumer: Consumer<T>, val startTime: Long) : Consumer<T> {
    override fun accept(t: T) {
        if (t is OkJson<*>) {
            if (t.code != null && t.code == 401) {
                CommonUtil.handleUnauthorized(t.code)
                return
            }
        }
        consumer.accept(t)
    }
}
