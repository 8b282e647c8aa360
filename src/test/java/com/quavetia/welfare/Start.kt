package com.quavetia.welfare

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quavetia.welfare.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the stand-in server, then the app in Robolectric pointed at it, as the launcher does;
 * follows Splash to the first screen, prints its title and visible texts and writes
 * target/screenshots/start.png. Run it with
 * `mvn -B test -Dtest=Start`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

    @Test
    fun start() {
        Net.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        println("== first screen: ${screen.javaClass.simpleName} (${screen.title})")
        printTexts(screen.window.decorView)

        val decor = screen.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) {
            if (view.text.isNotEmpty()) println(view.text)
            else if (view is EditText && !view.hint.isNullOrEmpty()) println("[${view.hint}]")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
