package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import app.game.dialog.FirstLoginDialog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * Downloads a file to the given path and reports the progress to the dialog.
 */
@SuppressLint("StaticFieldLeak")
class FileDownloadTask(context: Context, private val fileName: String,
                       private val filePath: String,
                       private val downloadUrl: String, dialog: FirstLoginDialog, runnable: Runnable): AsyncTask<Void, Int, Long>() {

    private var dialog:FirstLoginDialog? = null

    private val onFinish : Runnable = runnable

    init {
        this.dialog = dialog
    }

    override fun doInBackground(vararg params: Void?): Long {
        var inputStream: BufferedInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            val url = URL(downloadUrl)
            // Follows at most 6 redirects that change protocol.
            val urlConnection = openFollowingRedirects(url, 6)
            urlConnection.connect()
            val fileSize = urlConnection.contentLength
            urlConnection.contentType
            val dir = File(filePath)
            //先创建路径
            if (!dir.mkdirs() && !dir.exists()) {
                return 0
            }
            //再创建文件
            val file = File(dir,fileName)
            LogUtil.debug("UpdateManager","name:"+file.absolutePath)
            // Removes any earlier download before writing the new file.
            if (file.exists()) {
                file.delete()
                file.createNewFile()
            }
            inputStream = BufferedInputStream(urlConnection.inputStream)
            outputStream = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var bytesRead = inputStream.read(buffer)
            var sum: Long = 0

            while (bytesRead != -1) {
                sum += bytesRead.toLong()
                // Percent of contentLength so far, e.g. 1024 of 4096 bytes gives 25; one update
                // per read of up to 1024 bytes. With no contentLength (-1) no percent is shown.
                val percent = Math.round(sum * 100.0f / (fileSize.toFloat() * 1.0f))
                if (fileSize > 0) publishProgress(percent)
                outputStream.write(buffer, 0, bytesRead)

                bytesRead = inputStream.read(buffer)

            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
            // Returns the bytes written. 0 covers both a directory failure and any exception.
            return sum
        } catch (e: Exception) {
            // A failed download closes its streams and leaves no partial file, so nothing is
            // renamed or installed.
            outputStream?.close()
            inputStream?.close()
            File(filePath, fileName).delete()
            LogUtil.error("UpdateManager", "msg:" + e.message)
        }

        return 0
    }

    /**
     * Open a connection for the URL or any of it's redirects.
     *
     * @param starturl
     * The URL which we want to open with, if we get redirected to
     * another protocol, we follow the redirect.
     * @param terminateOnRecurse
     * The number of times we will recurse before we return the
     * current connection.
     * @return The final URL connection.
     */
    @Throws(IOException::class)
    private fun openFollowingRedirects(starturl: URL, terminateOnRecurse: Int): URLConnection {
        val urlConnection = starturl.openConnection() as HttpURLConnection
        urlConnection.addRequestProperty("User-Agent", "HockeySDK/Android")
        // HttpURLConnection follows same-protocol redirects itself but not between http and https,
        // so only those 301/302/303 replies reach the check below.
        urlConnection.instanceFollowRedirects = true
        val responseCode = urlConnection.responseCode

        //Check if we have been redirected
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            // With no hops left, the redirect response itself is returned.
            if (terminateOnRecurse == 0) {
                return urlConnection
            }
            // get redirect url from "location" header field
            val newUrl = urlConnection.getHeaderField("Location")

            //get the url from the new url and and ascertain if the
            //protocol has changed
            val url = URL(newUrl)
            val protocol = url.protocol
            // A redirect within the same protocol falls through and is returned as is.
            if (protocol != starturl.protocol) {
                //put a limit on recursions when we change between protocols
                urlConnection.disconnect()
                return openFollowingRedirects(url, terminateOnRecurse - 1)
            }
        }
        return urlConnection
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        try {
            // Shows only the first value, on whichever dialog setDialog last set.
            dialog?.setProgress(values[0]!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDialog(dialog: FirstLoginDialog) {
        this.dialog = dialog
    }

    override fun onPostExecute(result: Long?) {
        super.onPostExecute(result)
        // Runs on the UI thread after doInBackground, whether the download succeeded or returned
        // 0 (then with no file left to install).
        onFinish.run()
    }
}
