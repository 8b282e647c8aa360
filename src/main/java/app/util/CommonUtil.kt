/*
 * Shared helpers for the screens: the device id, MD5 hex digests of text or file bytes,
 * dp-to-pixel rounding, decimal formatting and adding of Doubles, date strings in the default
 * locale, network and low-RAM checks, and the logout path. Several members read App.getInstance()
 * with !!, so they need the Application's onCreate to have run first. handleUnauthorized ties
 * UserSession, WebServiceHelper and App together. It clears the stored session before it stops the
 * socket and closes the screens.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import com.quavetia.welfare.activity.LoginActivity
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.app.WebServiceHelper
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtil {

    val androidId: String?
        get() = Settings.Secure.getString(App.getInstance()!!.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Each digest byte becomes two hex digits through %02x, so the 16-byte MD5 gives 32
     * characters. A byte 0x0a prints as "0a", and a negative byte such as -1 prints as "ff".
     */
    private fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { String.format("%02x", it) }

    // 32 lowercase hex digits, leading zeros kept
    fun md5Padded(text: String): String = md5(text.toByteArray())

    fun md5Upper(text: String): String = md5Padded(text).uppercase(Locale.ENGLISH)

    /**
     * The whole file is read into memory before hashing. A missing file makes readBytes throw.
     */
    fun fileMd5(path: String): String = md5(File(path).readBytes())

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density 1.5 is
     * 4.5, plus 0.5 gives 5.0, which becomes 5.
     */
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Truncates toward zero, then drops trailing zeros. So 12.349 gives "12.34", 3.10 gives "3.1",
     * 5.0 gives "5" and null gives "0". BigDecimal.valueOf starts from the Double's shortest
     * string, so 0.1 stays 0.1 rather than its binary expansion.
     */
    fun formatDouble(value: Double?, scale: Int = 2): String =
        BigDecimal.valueOf(value ?: 0.0).setScale(scale, RoundingMode.DOWN).stripTrailingZeros().toPlainString()

    // null counts as 0; the sum is exact in decimal
    fun addDoubles(value: Double?, amount: Double): Double =
        BigDecimal.valueOf(value ?: 0.0).add(BigDecimal.valueOf(amount)).toDouble()

    /**
     * A new SimpleDateFormat is built on each call, so no formatter is shared between threads. The
     * time is in epoch milliseconds and is shown in the device's time zone.
     */
    private fun format(pattern: String, time: Long) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    fun formatMonthDayTime(time: Long) = format("MM-dd HH:mm", time)

    fun formatMonthDay(time: Long) = format("MM-dd", time)

    fun formatDate(time: Long) = format("yyyy-MM-dd", time)

    fun formatDateTime(time: Long) = format("yyyy-MM-dd HH:mm:ss", time)

    fun isNetworkAvailable(): Boolean {
        val manager = App.getInstance()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isLowMemoryDevice(): Boolean =
        (App.getInstance()!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    /**
     * A 401 reply, or no user at all, ends the session: the socket stops, every screen closes and
     * the login screen opens. Returns true in that case.
     */
    fun handleUnauthorized(code: Int? = null): Boolean {
        // Returns false early only when the code is not 401 and a user is stored. A null code with
        // a logged-in user therefore returns false as well.
        if (code != 401 && UserSession.user != null) {
            return false
        }
        UserSession.clearSession()
        WebServiceHelper.stop()
        // Without the Application instance, the session is still cleared, but no screen is closed
        // or opened.
        val app = App.getInstance() ?: return true
        app.finishAllActivities()
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the Application context,
        // not from an Activity.
        app.startActivity(Intent(app, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
