// Stand-in routes for the news prizes and tips, recharge orders and the snowflake ledger
// (news/{id}/getPrize, news/{id}/reward, POST order, GET transaction/xuehua). Orders are created
// with a signInfo for the chosen channel; nothing pays them here, so they stay unpaid.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import standin.StandInServer.Account
import standin.StandInServer.Reply
import java.io.File
import java.security.MessageDigest
import java.util.UUID

internal val newsOrderSeed: JsonObject by lazy {
    JsonParser.parseString(File("stubs/server/newsorder.json").readText(Charsets.UTF_8)).asJsonObject
}

/** Orders created so far, in order of creation (guarded by StandInServer.lock). */
internal val orders = ArrayList<JsonObject>()

internal fun newsOrderRoutes(call: StandInServer.Call): Reply? = with(StandInServer) {
    val s = call.segments
    val article = if (s.size == 4 && s[1] == "news") news.firstOrNull { it.get("id").asString == s[2] } else null
    when {
        call.method == "POST" && s.size == 4 && s[1] == "news" && s[3] == "getPrize" -> {
            val user = call.user!!
            when {
                article == null -> Reply(404, "文章不存在")
                !prizes.add("${user.id}:${s[2]}") -> Reply(400, "已经领取过了")
                else -> article.double("prize")!!.let { credit(user, "xueqiu", "news", it); Reply(200, "成功", it) }
            }
        }
        call.method == "POST" && s.size == 4 && s[1] == "news" && s[3] == "reward" -> {
            val user = call.user!!
            val xuehua = call.json.int("xuehua") ?: 0
            when {
                article == null -> Reply(404, "文章不存在")
                xuehua <= 0 -> Reply(400, "打赏数量错误")
                xuehua > user.xuehuaCount -> Reply(400, "雪花余额不足")
                else -> {
                    val got = round(xuehua * newsOrderSeed.double("rewardXueqiuPerXuehua")!!)
                    credit(user, "xuehua", "reward", -xuehua.toDouble())
                    credit(user, "xueqiu", "reward", got)
                    Reply(200, "成功", got)
                }
            }
        }
        call.method == "POST" && call.path == "order" -> createOrder(call.user!!, call.json)
        call.method == "GET" && call.path == "transaction/xuehua" -> paged(call.request,
            ledger.filter { it.userId == call.user!!.id && it.kind == "xuehua" }.reversed().map {
                JsonObject().apply {
                    addProperty("type", it.type)
                    addProperty("date", it.date)
                    addProperty("xuehuaAmount", it.amount)
                }
            })
        else -> null
    }
}

private fun createOrder(user: Account, json: JsonObject): Reply = with(StandInServer) {
    val type = json.str("type")
    val amount = json.double("amount") ?: 0.0
    if (type != "alipay" && type != "wechat") return Reply(400, "不支持的支付方式")
    if (amount <= 0) return Reply(400, "充值金额错误")
    val now = System.currentTimeMillis()
    val number = now.toString() + (orders.size + 1)
    val channel = newsOrderSeed.getAsJsonObject(type)
    val signInfo = if (type == "wechat") {
        val fields = sortedMapOf("appid" to channel.str("appid")!!, "partnerid" to channel.str("partnerid")!!,
            "prepayid" to "wx" + number, "noncestr" to UUID.randomUUID().toString().replace("-", ""),
            "timestamp" to (now / 1000).toString(), "package" to "Sign=WXPay")
        val o = JsonObject()
        fields.forEach { (k, v) -> o.addProperty(k, v) }
        o.addProperty("sign", sign(fields, channel.str("key")!!).uppercase())
        o.toString()
    } else {
        // Unlike Alipay's own app-pay order string, which puts out_trade_no, total_amount and
        // subject inside a biz_content JSON field and is signed with RSA2 using the merchant's
        // private key, this stub sends them as top-level fields and signs them with MD5 and the
        // channel key.
        val fields = sortedMapOf("app_id" to channel.str("appId")!!, "out_trade_no" to number,
            "total_amount" to amount.toString(), "subject" to (json.str("title") ?: ""), "method" to "alipay.trade.app.pay")
        query(fields) + "&sign=" + sign(fields, channel.str("key")!!)
    }
    val order = JsonObject().apply {
        addProperty("id", orders.size + 1)
        addProperty("number", number)
        addProperty("userId", user.id)
        addProperty("type", type)
        addProperty("amount", amount)
        addProperty("title", json.str("title"))
        addProperty("status", "unpaid")
        addProperty("data", now)
        addProperty("signInfo", signInfo)
    }
    orders.add(order)
    Reply(200, "成功", order)
}

private fun query(fields: Map<String, String>) = fields.entries.joinToString("&") { "${it.key}=${it.value}" }

// The channel's sign: MD5 of the fields in key order, then the merchant key.
private fun sign(fields: Map<String, String>, key: String) = MessageDigest.getInstance("MD5")
    .digest((query(fields) + "&key=" + key).toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
