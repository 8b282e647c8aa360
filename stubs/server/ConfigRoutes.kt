// GET config: the app's settings as [{key, value}], read from stubs/server/config.json at each call
// (so an edit takes effect at once). app_info's value goes out as JSON text; a "files/<name>" value
// or mDownloadUrl is a file of stubs/server/files/, sent as its URL on the file server below, and
// mMd5 is that file's md5. To offer an update, raise mVersionCode (the app is 1) in config.json,
// or, in a test, set appInfo.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest

/** When set, sent as app_info's value instead of config.json's. */
@Volatile internal var appInfo: JsonObject? = null

internal fun configRoutes(call: StandInServer.Call): StandInServer.Reply? = when {
    call.method == "GET" && call.path == "config" -> StandInServer.Reply(200, "成功", config())
    else -> null
}

private fun config(): List<JsonObject> {
    val entries = JsonParser.parseString(File("stubs/server/config.json").readText(Charsets.UTF_8)).asJsonArray
    return entries.map { it.asJsonObject }.map { entry ->
        val key = entry.get("key").asString
        val value = if (key == "app_info") (appInfo ?: entry.getAsJsonObject("value")).deepCopy().apply {
            val url = get("mDownloadUrl").asString
            if (url.startsWith("files/")) {
                addProperty("mMd5", MessageDigest.getInstance("MD5").digest(File("stubs/server/$url").readBytes())
                    .joinToString("") { "%02x".format(it) })
                addProperty("mDownloadUrl", fileUrl(url))
            }
        }.toString() else entry.get("value").asString.let { if (it.startsWith("files/")) fileUrl(it) else it }
        JsonObject().apply { addProperty("key", key); addProperty("value", value) }
    }
}

internal fun fileUrl(path: String) = files.url("/$path").toString()

// Serves the files of stubs/server/files/ as they are (the main server answers only JSON).
private val files: MockWebServer by lazy {
    MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val file = File("stubs/server/files", request.requestUrl?.pathSegments()?.lastOrNull() ?: "")
                return if (file.isFile) MockResponse().setBody(Buffer().write(file.readBytes()))
                else MockResponse().setResponseCode(404).setBody("文件不存在")
            }
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
}
