/*
 * The user is read once from the JSON in Prefs when the object is first used, and rewritten on
 * each assignment. The token is read from Prefs on every access. clearSession nulls the user,
 * which removes its stored key, and then removes the token.
 */
package com.quavetia.welfare.app

import app.util.JsonUtil
import app.util.Prefs
import com.quavetia.welfare.network.model.User

/**
 * The logged-in user and token, kept in Prefs so that a restart stays logged in.
 */
object UserSession {
    private const val KEY_USER = "user"
    private const val KEY_TOKEN = "token"

    val instance: UserSession get() = this

    // Assigning the user persists it.
    @get:JvmName("currentUser")
    @set:JvmName("changeUser")
    var user: User? = JsonUtil.fromJson(Prefs.getString(KEY_USER, "").orEmpty(), User::class.java) as User?
        set(value) {
            field = value
            saveUser()
        }

    val userId: Int? get() = user?.id

    val token: String? get() = Prefs.getString(KEY_TOKEN, "")

    @get:JvmName("currentAvatar")
    val avatar: String? get() = user?.avatar

    val userName: String? get() = user?.name

    /**
     * Explicit getters and setters for Java callers. The property's JVM names are changed so they
     * do not clash with these.
     */
    fun getUser(): User? = user

    fun setUser(user: User) {
        this.user = user
    }

    fun getAvatar(): String? = avatar

    fun setToken(token: String) {
        Prefs.putString(KEY_TOKEN, token)
    }

    fun saveUser() {
        if (user == null) Prefs.remove(KEY_USER) else Prefs.putString(KEY_USER, JsonUtil.toJson(user))
    }

    fun clearSession() {
        user = null
        Prefs.remove(KEY_TOKEN)
    }
}
