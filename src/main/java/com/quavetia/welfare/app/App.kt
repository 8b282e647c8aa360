/*
 * Application subclass that sets the static instance other classes read, initializes Realm and the
 * OSS helper, and tracks live activities through lifecycle callbacks. The instance is set before
 * those initializations, and App.getInstance() returns null until onCreate runs.
 * finishAllActivities is the hook CommonUtil and SettingsActivity use to close every screen.
 */
package com.quavetia.welfare.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util.OssHelper
import io.realm.Realm

class App : Application() {
    // Live screens, so that a logout can close them all
    private val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        Realm.init(this)
        OssHelper.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun finishAllActivities() {
        // Iterates over a copy, so removals by onActivityDestroyed cannot disturb the loop.
        activities.toList().forEach { it.finish() }
    }

    /**
     * Three accessors return the same field, for both Kotlin and Java callers.
     */
    companion object {
        @JvmField
        var instance: App? = null

        val app: App? get() = instance

        @JvmStatic
        fun getInstance(): App? = instance

        @JvmStatic
        fun getApplication(): App? = instance
    }
}
