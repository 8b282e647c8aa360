/*
 * Pass-throughs to android.util.Log at the debug, error, info and verbose levels. log writes at
 * debug level, the same as debug.
 */
package app.util

import android.util.Log

object LogUtil {
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
