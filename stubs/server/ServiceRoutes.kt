// Stand-in routes for customer service and feedback: the service contact (with its QR code), the
// feedback users send, and the replies addressed to them (texts from stubs/server/service.json).
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import standin.StandInServer.Account
import standin.StandInServer.Reply

private val service by lazy { JsonParser.parseString(File("stubs/server/service.json").readText(Charsets.UTF_8)).asJsonObject }
// Guarded by StandInServer.lock, like the rest of the state.
private val feedbacks = ArrayList<JsonObject>() // what users sent
private val replies = ArrayList<JsonObject>() // the answers, each addressed to the sender

internal fun serviceRoutes(call: StandInServer.Call): Reply? = with(StandInServer) {
    when {
        call.method == "GET" && call.path == "system/serviceUser" -> Reply(200, "成功", JsonObject().apply {
            addProperty("contactPhone", service.str("contact"))
            addProperty("serviceCodeImage", qrDataUrl(service.str("contact")!!.substringAfter("：")))
        })
        call.method == "POST" && call.path == "feedback" -> {
            val content = call.json.str("content")?.trim() ?: ""
            if (content.isEmpty()) Reply(400, "反馈内容不能为空") else feedback(call.user!!, call.json.str("title"), content)
        }
        call.method == "GET" && call.path == "feedback/return" -> {
            val to = call.request.requestUrl!!.queryParameter("toUserId")?.toIntOrNull()
            if (to != call.user!!.id) Reply(403, "只能查看自己的回复")
            else paged(call.request, replies.filter { it.int("toUserId") == to }.sortedByDescending { it.int("id") })
        }
        else -> null
    }
}

// Keeps the feedback and answers it at once with a reply that quotes it.
private fun StandInServer.feedback(user: Account, title: String?, content: String): Reply {
    val now = System.currentTimeMillis()
    feedbacks.add(JsonObject().apply {
        addProperty("id", feedbacks.size + 1); addProperty("title", title ?: ""); addProperty("content", content)
        addProperty("userId", user.id); addProperty("date", now)
    })
    replies.add(JsonObject().apply {
        addProperty("id", replies.size + 1); addProperty("title", "回复")
        addProperty("content", service.str("reply")!!.format(content)); addProperty("toUserId", user.id)
        addProperty("date", now)
    })
    return Reply(200, "成功", "提交成功")
}

/** A QR code of the text as a PNG data URL, which image loaders show without another request. */
private fun qrDataUrl(text: String): String {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    val out = ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray())
}
