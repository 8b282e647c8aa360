package com.quavetia.welfare.network

import app.util.CommonUtil

import io.reactivex.functions.Consumer

import com.quavetia.welfare.network.response.OkJson

class GameConsumer<T>(val consumer: Consumer<T>, val startTime: Long) : Consumer<T> {
    override fun accept(t: T) {
        if (t is OkJson<*>) {
            val json = t
            // A 401 reply goes to the unauthorized handler and returns early, so the wrapped
            // consumer never receives it.
            if (json.code != null && json.code == 401) {
                CommonUtil.handleUnauthorized(json.code)
                return
            }
        }
        consumer.accept(t)
    }
}
