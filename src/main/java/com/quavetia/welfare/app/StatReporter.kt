package com.quavetia.welfare.app

import app.util.LogUtil

/**
 * Records user events in the log.
 */
class StatReporter private constructor() {
    fun reportEvent(event: String, value: String) {
        LogUtil.info("StatReporter", "$event:$value")
    }

    companion object {
        val instance = StatReporter()
    }
}
