/*
 * Keeps one private SharedPreferences file behind typed get and put calls keyed by string, opened
 * through the App instance when the object is first touched. Getters return the stored value or
 * the given default. Writers go through apply(), so the in-memory value changes at once and the
 * disk write happens later.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.quavetia.welfare.app.App

/**
 * SharedPreferences 读写工具
 */
object Prefs {
    val instance: Prefs get() = this
    /**
     * The App instance must exist before Prefs is first used, because the !! throws during object
     * setup otherwise.
     */
    private val prefs: SharedPreferences? = App.getInstance()?.getSharedPreferences("", Context.MODE_PRIVATE)!!

    fun getString(key: String, defaultValue: String): String? {
        return prefs?.getString(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun getInt(key: String, defaultValue: Int): Int? {
        return prefs?.getInt(key, defaultValue)
    }

    fun putInt(key: String, value: Int) {
        prefs?.edit()?.putInt(key, value)?.apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {
        return prefs?.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }


    fun getLong(key: String, defaultValue: Long): Long? {
        return prefs?.getLong(key, defaultValue)
    }

    fun putLong(key: String, value: Long) {
        prefs?.edit()?.putLong(key, value)?.apply()
    }

    fun remove(key: String) {
        prefs?.edit()?.remove(key)?.apply()
    }
}
