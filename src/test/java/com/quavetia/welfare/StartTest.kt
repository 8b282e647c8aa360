/*
 * Checks where SplashActivity sends the user and that the ViewIds constants hold the generated
 * R.id values. Both splash tests set the shared UserSession.user before building Splash, because
 * the expected next screen turns on whether a user is cached, then read that screen from the
 * intent Robolectric recorded.
 */
package com.quavetia.welfare

import android.widget.EditText
import app.common.ViewIds
import com.quavetia.welfare.activity.LoginActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.activity.SplashActivity
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * setup() runs Splash through create, start and resume; nextStartedActivity pops the first
     * intent it started, and the !! fails the test if that intent names no component.
     */
    private fun nextScreenAfterSplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashWithoutUserOpensLoginWithItsFields() {
        UserSession.user = null
        assertEquals(LoginActivity::class.java.name, nextScreenAfterSplash())

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.phone_et)
        assertNotNull(phone)
        assertSame(phone, login.findViewById(ViewIds.phone_et))
        assertSame(login.findViewById<EditText>(R.id.pswd_et), login.findViewById(ViewIds.pswd_et))
    }

    @Test
    fun splashWithCachedUserOpensMain() {
        UserSession.user = User().apply { id = 7 }
        assertEquals(MainActivity::class.java.name, nextScreenAfterSplash())
        // Clears the shared session so later tests do not start with user 7.
        UserSession.user = null
    }

    @Test
    fun everyViewIdsConstantIsTheRIdValue() {
        for (field in ViewIds::class.java.declaredFields) {
            // Reads both static ints by name, with the name as the failure message; a constant
            // with no R.id counterpart fails in getField.
            assertEquals(field.name, field.getInt(null), R.id::class.java.getField(field.name).getInt(null))
        }
    }
}
