package com.quavetia.welfare.app

import app.util.Prefs
import com.quavetia.welfare.network.model.SysMsgModel

/**
 * The system messages, newest first, and the time of the newest one the user has read.
 */
class SysMessageCache private constructor() {
    var messages: List<SysMsgModel> = ArrayList()
        set(value) {
            field = value.sortedByDescending { it.date }
        }

    val hasUnread: Boolean
        get() = messages.isNotEmpty() && (messages[0].date ?: 0) > Prefs.getLong(KEY_LAST_READ, 0)!!

    fun saveLastReadTime(time: Long) {
        Prefs.putLong(KEY_LAST_READ, time)
    }

    companion object {
        private const val KEY_LAST_READ = "sys_msg_last_read"
        val instance = SysMessageCache()
    }
}
