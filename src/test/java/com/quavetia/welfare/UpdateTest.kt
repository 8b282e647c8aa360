package com.quavetia.welfare

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import app.common.ViewIds
import app.util.CommonUtil
import app.util.Prefs
import com.google.gson.JsonObject
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.app.App
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.appInfo
import standin.fileUrl
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    @Before
    fun setUp() {
        Net.start()
        Net.logIn()
    }

    @After
    fun tearDown() {
        appInfo = null
        Net.closeAll()
    }

    /** The stand-in offers version 2.0 (the app is versionCode 1) unless told another code. */
    private fun offer(versionCode: Int = 2, force: Boolean = false, url: String = "files/update.apk", md5: String? = null) {
        appInfo = JsonObject().apply {
            addProperty("mVersionCode", versionCode)
            addProperty("mVersionName", "2.0")
            addProperty("mDownloadUrl", url)
            md5?.let { addProperty("mMd5", it) } // the stand-in gives the md5 of a "files/" url itself
            addProperty("mDesc", "新版本说明")
            addProperty("mIsForce", force)
        }
    }

    /**
     * The dialog appears only after the app info request returns, so this polls; getLatestDialog
     * is Robolectric's most recently created dialog.
     */
    private fun awaitDialog(): Dialog {
        Net.await("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.view(id: Int) = findViewById<TextView>(id)!!

    @Test
    fun newerVersionIsOfferedAndCanWait() {
        offer()
        val main = Net.launch(MainActivity::class.java)
        val dialog = awaitDialog()
        assertEquals(main.getString(R.string.update_title), dialog.view(ViewIds.titleTv).text.toString())
        assertEquals("新版本说明", dialog.view(ViewIds.contentTv).text.toString())
        assertEquals(main.getString(R.string.update_now), dialog.view(ViewIds.getSnowBall).text.toString())
        val later = dialog.view(ViewIds.cancelTv)
        assertEquals(main.getString(R.string.do_it_later), later.text.toString())
        later.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateNowDownloadsFromTheServerAndStartsTheInstall() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        offer()
        val main = Net.launch(MainActivity::class.java)
        val dialog = awaitDialog()
        dialog.view(ViewIds.getSnowBall).performClick()
        // The progress text is visible as soon as the click starts the download.
        assertEquals(View.VISIBLE, dialog.view(ViewIds.progressTv).visibility)

        val install = Net.awaitStarted(main)
        // The file name follows mVersionName from offer(): "2.0" gives app/2.0.apk.
        val apk = File(main.externalCacheDir, "app/2.0.apk")
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The content URI comes from the FileProvider whose authority is the package name.
        assertEquals(FileProvider.getUriForFile(main, main.packageName, apk), install.data)
        assertArrayEquals(File("stubs/server/files/update.apk").readBytes(), apk.readBytes())
        // Once the install starts, the progress reads 100 and the dialog has closed.
        assertEquals(main.getString(R.string.progress, 100), dialog.view(ViewIds.progressTv).text.toString())
        assertEquals(100, dialog.findViewById<ProgressBar>(ViewIds.appProgress).progress)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aDownloadWhoseMd5DiffersIsNotInstalled() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The URL points straight at the served file, but the expected md5 is that of other text,
        // so the check must fail.
        offer(url = fileUrl("files/update.apk"), md5 = CommonUtil.md5Padded("another build"))
        val main = Net.launch(MainActivity::class.java)
        val dialog = awaitDialog()
        dialog.view(ViewIds.getSnowBall).performClick()
        Net.await("the download's end") { !dialog.isShowing }
        assertNull(Net.nextStarted(main))
        // The mismatched download is not kept: the app folder is left empty.
        assertArrayEquals(arrayOf<String>(), File(main.externalCacheDir, "app").list())
    }

    @Test
    fun aDownloadBrokenOffIsReportedAndLeavesNoFile() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val apk = File("stubs/server/files/update.apk").readBytes()
        val files = MockWebServer()
        // Sends the real apk in 1024-byte chunks and drops the connection partway through the
        // body.
        files.enqueue(MockResponse().setChunkedBody(Buffer().write(apk), 1024)
            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        // The md5 is the true file's, so only the broken connection can stop the install.
        offer(url = files.url("/update.apk").toString(), md5 = CommonUtil.fileMd5("stubs/server/files/update.apk"))
        val main = Net.launch(MainActivity::class.java)
        val dialog = awaitDialog()
        dialog.view(ViewIds.getSnowBall).performClick()
        // The failure must show as an ERROR log under the UpdateManager tag, and the dialog must
        // still close.
        Net.await("the download's error") { ShadowLog.getLogsForTag("UpdateManager").any { it.type == Log.ERROR } }
        Net.await("the download's end") { !dialog.isShowing }
        assertNull(Net.nextStarted(main))
        assertArrayEquals(arrayOf<String>(), File(main.externalCacheDir, "app").list())
        files.shutdown()
    }

    @Test
    fun forcedUpdateStaysAndNeedsTheStoragePermission() {
        offer(force = true)
        val main = Net.launch(MainActivity::class.java)
        val dialog = awaitDialog()
        // A forced update hides the later button, and a full back press (down then up) leaves the
        // dialog open.
        assertEquals(View.GONE, dialog.view(ViewIds.cancelTv).visibility)
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)

        // This test grants no storage permission, so the click only toasts, starts nothing and
        // keeps the dialog.
        dialog.view(ViewIds.getSnowBall).performClick()
        assertEquals(main.getString(R.string.no_storage_permission), Net.awaitToast())
        assertNull(Net.nextStarted(main))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun theInstalledVersionIsNotOffered() {
        // Version code 1 is the installed one, so no dialog may follow.
        offer(versionCode = 1)
        // Blanked first, so the wait below passes only once this launch has stored the config
        // again.
        Prefs.putString("share_money_pic", "")
        Net.launch(MainActivity::class.java)
        // share_money_pic follows app_info in the config: once it is stored, app_info was weighed
        Net.await("the config") { Prefs.getString("share_money_pic", "")!!.endsWith("/files/share_money.png") }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
