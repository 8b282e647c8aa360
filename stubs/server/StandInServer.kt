// Stand-in for the app's backend, serving the /v1/ JSON API on 127.0.0.1 with state kept in
// memory (seeded from stubs/server/seed.json). Used by the README's start command and the tests.
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object StandInServer {

    internal class Account(
        val id: Int, val phone: String, var password: String, val number: String, var name: String,
        var referrerId: Int? = null, var avatar: String? = null, var gender: String? = null,
        var xuehuaCount: Double = 0.0, var xueqiuCount: Double = 0.0,
        var shareMoneyBalance: Double = 0.0, var shareMoneyCount: Int = 0
    )

    internal class Reply(val code: Int, val message: String, val data: Any? = null, val page: JsonObject? = null)

    internal val gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    internal val lock = Any()

    internal var server: MockWebServer? = null
    private var baseUrl = ""

    // All state below is guarded by lock.
    internal val users = LinkedHashMap<Int, Account>()
    internal val byPhone = HashMap<String, Account>()
    private val tokens = HashMap<Int, String>()
    private val sentCodes = HashMap<String, String>() // "purpose:phone" -> code
    internal var nextId = 1
    internal var newUserShareMoneyCount = 0
    internal val news = ArrayList<JsonObject>()
    internal val prizes = HashSet<String>() // "userId:newsId" of claimed reading prizes
    internal val messages = ArrayList<JsonObject>()
    internal var systemConfig = JsonObject()
    internal var snowTree = JsonObject()
    internal val ledger = ArrayList<Entry>()
    internal val claims = HashMap<String, Int>() // "userId:kind:day" -> claims made that day

    /** One change of a balance: kind is xuehua, xueqiu or shareMoney; type is the ledger's type. */
    internal class Entry(val userId: Int, val kind: String, val type: String, val amount: Double,
                        val ext: JsonObject? = null, val date: Long = System.currentTimeMillis())

    private val lastCodes = ConcurrentHashMap<String, String>()

    /** Phone -> last verify code sent to it (any purpose). */
    val codes: Map<String, String> = Collections.unmodifiableMap(lastCodes)

    private val openEndpoints = setOf(
        "POST user/login", "POST user", "GET user/inviteUserNumber", "POST user/sendRegisterVerifyCode",
        "POST user/sendLoginVerifyCode", "POST user/sendResetPWDVerifyCode", "PUT user/updatePassword"
    )

    /** What one request brings to an area's routes; user is the caller (null when logged out). */
    // json is the body when it is an object; content is the body as sent (e.g. an array).
    internal class Call(val method: String, val path: String, val segments: List<String>, val json: JsonObject,
                        val content: JsonElement, val request: RecordedRequest, val user: Account?)

    // Each further area of the API sits in a file of its own: a route answers the calls it knows
    // and returns null for the others.
    private val routes = listOf<(Call) -> Reply?>(::configRoutes, ::serviceRoutes, ::profileRoutes, ::shopRoutes, ::ledgerRoutes, ::newsOrderRoutes, ::gameRoutes)

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:12345/v1/. */
    @Synchronized
    fun start(): String {
        if (server != null) return baseUrl
        loadSeed(File("stubs/server/seed.json"))
        val s = MockWebServer()
        s.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = respond(request)
        })
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        server = s
        baseUrl = "http://127.0.0.1:${s.port}/v1/"
        return baseUrl
    }

    private fun loadSeed(file: File) {
        val seed = JsonParser.parseString(file.readText(Charsets.UTF_8)).asJsonObject
        synchronized(lock) {
            newUserShareMoneyCount = seed.int("newUserShareMoneyCount") ?: 0
            val referrerNumbers = HashMap<Int, String>()
            for (e in seed.getAsJsonArray("users") ?: emptyList<JsonElement>()) {
                val o = e.asJsonObject
                val a = Account(
                    o.int("id")!!, o.str("phone")!!, o.str("password") ?: "", o.str("number")!!, o.str("name") ?: "",
                    avatar = o.str("avatar"), gender = o.str("gender"),
                    xuehuaCount = o.double("xuehuaCount") ?: 0.0, xueqiuCount = o.double("xueqiuCount") ?: 0.0,
                    shareMoneyBalance = o.double("shareMoneyBalance") ?: 0.0, shareMoneyCount = o.int("shareMoneyCount") ?: 0
                )
                add(a)
                o.str("fromUserNumber")?.let { referrerNumbers[a.id] = it }
            }
            referrerNumbers.forEach { (id, n) -> users[id]!!.referrerId = byNumber(n)?.id }
            seed.getAsJsonArray("news")?.forEach { news.add(it.asJsonObject) }
            seed.getAsJsonArray("messages")?.forEach { messages.add(it.asJsonObject) }
            systemConfig = seed.getAsJsonObject("systemConfig") ?: JsonObject()
            snowTree = seed.getAsJsonObject("snowTree") ?: JsonObject()
        }
    }

    private fun respond(request: RecordedRequest): MockResponse {
        val segments = request.requestUrl?.pathSegments() ?: emptyList()
        if (segments.firstOrNull() == "pages") return synchronized(lock) { page(segments.drop(1).joinToString("/")) }
        val reply = try {
            synchronized(lock) { handle(request) }
        } catch (e: Exception) {
            // Gson throws these for malformed or mistyped JSON bodies
            val badJson = e is JsonParseException || e is IllegalStateException || e is UnsupportedOperationException
            if (badJson) Reply(400, "请求格式错误") else Reply(500, "服务器错误: $e")
        }
        val envelope = JsonObject()
        envelope.addProperty("code", reply.code)
        envelope.addProperty("message", reply.message)
        envelope.add("data", gson.toJsonTree(reply.data))
        reply.page?.let { envelope.add("page", it) }
        return MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(envelope))
    }

    private fun handle(request: RecordedRequest): Reply {
        val url = request.requestUrl ?: return Reply(404, "未知接口")
        val segments = url.pathSegments()
        if (segments.firstOrNull() != "v1") return Reply(404, "未知接口")
        val path = segments.drop(1).joinToString("/")
        val body = request.body.clone().readUtf8()
        val uidHeader = request.getHeader("uid")

        val signed = "SIGN_SALT" + (uidHeader ?: "") + request.getHeader("timestamp") + "/v1/" + path +
            (url.query()?.let { "?$it" } ?: "") + body
        if (request.getHeader("sign") != md5(signed)) return Reply(403, "签名错误")

        val method = request.method ?: ""
        if ("$method $path" !in openEndpoints) {
            val uid = uidHeader?.toIntOrNull()
            val token = request.getHeader("token")
            if (uid == null || token == null || tokens[uid] != token) return Reply(401, "登录已失效")
        }
        caller = uidHeader?.toIntOrNull()?.let { users[it] }
        val content = if (body.isBlank()) JsonObject() else JsonParser.parseString(body)
        val json = if (content.isJsonObject) content.asJsonObject else JsonObject()

        return when {
            method == "POST" && path == "user/sendRegisterVerifyCode" -> sendCode("register", json, mustExist = false)
            method == "POST" && path == "user/sendLoginVerifyCode" -> sendCode("login", json, mustExist = true)
            method == "POST" && path == "user/sendResetPWDVerifyCode" -> sendCode("reset", json, mustExist = true)
            method == "POST" && path == "user/login" -> login(json)
            method == "POST" && path == "user" -> register(json)
            method == "PUT" && path == "user/updatePassword" -> updatePassword(json)
            method == "GET" && path == "user/inviteUserNumber" ->
                users.values.firstOrNull()?.let { Reply(200, "成功", it.number.toInt()) } ?: Reply(400, "暂无邀请码")
            method == "GET" && path == "news/homeList" -> newsList(request, false)
            method == "GET" && path == "news/recommendList" -> newsList(request, true)
            method == "GET" && path == "system/message" ->
                Reply(200, "成功", messages.sortedByDescending { it.get("date").asLong })
            method == "GET" && path == "system/config" -> Reply(200, "成功", JsonObject().apply {
                systemConfig.entrySet().forEach { (k, v) -> addProperty(k, if (k == "gpTitle") v.asString else absolute(v.asString)) }
            })
            method == "GET" && path == "snowTree/todayUserInfo" -> Reply(200, "成功", todayUserInfo(caller!!))
            method == "POST" && path == "snowTree/applyPrize" -> claimTree(caller!!, "xuehua", "snowTree")
            method == "POST" && path == "snowTree/xueqiuApply" -> claimTree(caller!!, "xueqiu", "snowTreeXueqiu")
            method == "POST" && path == "shareMoney" -> claimDividend(caller!!)
            method == "GET" && segments.size == 3 && segments[1] == "user" && segments[2].toIntOrNull() != null ->
                users[segments[2].toInt()]?.let { Reply(200, "成功", userJson(it)) } ?: Reply(404, "用户不存在")
            else -> routes.firstNotNullOfOrNull { it(Call(method, path, segments, json, content, request, caller)) }
                ?: Reply(404, "未知接口")
        }
    }

    // The user whose uid and token came with the request being handled (null when logged out)
    internal var caller: Account? = null

    internal fun absolute(path: String) = baseUrl.removeSuffix("v1/") + path

    /** One page of items in the request's numbering; past the end, an empty page. */
    internal fun paged(request: RecordedRequest, items: List<Any>, wrap: Boolean = false): Reply {
        val url = request.requestUrl!!
        val pageNum = url.queryParameter("page")?.toIntOrNull() ?: 0
        val size = url.queryParameter("size")?.toIntOrNull() ?: 20
        val pages = maxOf(1, (items.size + size - 1) / size)
        val index = if (wrap) pageNum % pages else pageNum
        val data = items.drop(index * size).take(size)
        val page = JsonObject()
        page.addProperty("hasNextPage", wrap || (index + 1) * size < items.size)
        page.addProperty("pageNum", pageNum)
        page.addProperty("total", items.size)
        return Reply(200, "成功", data, page)
    }

    // Home news are the ordinary items; recommended ones come round again page after page.
    internal fun newsList(request: RecordedRequest, recommend: Boolean): Reply {
        val items = news.filter { (it.get("recommend")?.asBoolean ?: false) == recommend }
            .sortedByDescending { it.get("id").asInt }.map { newsJson(it) }
        return paged(request, items, wrap = recommend)
    }

    internal fun newsJson(n: JsonObject): JsonObject {
        val o = JsonObject()
        for (key in listOf("id", "date", "authorName", "thumbnailPicUrl", "title", "level", "visitorCount", "category"))
            n.get(key)?.let { o.add(key, it) }
        o.addProperty("url", absolute("pages/news/" + n.get("id").asInt))
        o.addProperty("hasApplayPrize", caller?.let { "${it.id}:${n.get("id").asInt}" in prizes } ?: false)
        return o
    }

    internal fun claimKey(user: Account, kind: String) = "${user.id}:$kind:${LocalDate.now()}"

    internal fun claimed(user: Account, kind: String) = claims[claimKey(user, kind)] ?: 0

    internal fun treeAmounts(kind: String) = snowTree.getAsJsonArray(kind)?.map { it.asDouble } ?: emptyList()

    internal fun credit(user: Account, kind: String, type: String, amount: Double, ext: JsonObject? = null) {
        when (kind) {
            "xuehua" -> user.xuehuaCount = round(user.xuehuaCount + amount)
            "xueqiu" -> user.xueqiuCount = round(user.xueqiuCount + amount)
            "shareMoney" -> user.shareMoneyBalance = round(user.shareMoneyBalance + amount)
        }
        ledger.add(Entry(user.id, kind, type, amount, ext))
        commission(user, kind, type, amount)
    }

    internal fun round(value: Double) = BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).toDouble()

    internal fun today(entry: Entry) = Instant.ofEpochMilli(entry.date).atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now()

    internal fun todayUserInfo(user: Account) = JsonObject().apply {
        addProperty("totalShareMoney", user.shareMoneyBalance)
        addProperty("todayShareMoney", ledger.filter { it.userId == user.id && it.kind == "shareMoney" && it.type == "xueqiu" && today(it) }.sumOf { it.amount })
        addProperty("totalXueqiuCount", ledger.filter { it.userId == user.id && it.type in listOf("friend", "friend1") }.sumOf { it.amount })
        addProperty("hasApplyXuehua", claimed(user, "xuehua") >= treeAmounts("xuehua").size)
        addProperty("hasApplyXueqiu", claimed(user, "xueqiu") >= treeAmounts("xueqiu").size)
        addProperty("hasApplyShareMoney", claimed(user, "shareMoney") >= 1)
    }

    // The tree gives the day's amounts of a kind one claim at a time.
    internal fun claimTree(user: Account, kind: String, type: String): Reply {
        val amounts = treeAmounts(kind)
        val n = claimed(user, kind)
        if (n >= amounts.size) return Reply(400, "今日已领完")
        claims[claimKey(user, kind)] = n + 1
        credit(user, kind, type, amounts[n])
        return Reply(200, "成功", JsonObject().apply {
            addProperty("amount", amounts[n])
            addProperty("hasApply", n + 1 >= amounts.size)
        })
    }

    // Once a day, while dividend days are left (-1 or less: without end); more snowballs, more dividend.
    internal fun claimDividend(user: Account): Reply {
        if (claimed(user, "shareMoney") >= 1) return Reply(400, "今日已领取分红")
        if (user.shareMoneyCount == 0) return Reply(400, "分红体验已结束")
        val amount = round(snowTree.double("dividendBase")!! + user.xueqiuCount * snowTree.double("dividendPerXueqiu")!!)
        claims[claimKey(user, "shareMoney")] = 1
        if (user.shareMoneyCount > 0) user.shareMoneyCount--
        credit(user, "shareMoney", "xueqiu", amount)
        return Reply(200, "成功", amount)
    }

    private fun page(path: String): MockResponse {
        val article = news.firstOrNull { path == "news/" + it.get("id").asInt }
        val html = when {
            article != null -> "<h1>${article.str("title")}</h1><p>${article.str("authorName")}</p>"
            path == "gp.html" -> "<h1>${systemConfig.str("gpTitle")}</h1>"
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body>$html</body></html>")
    }

    private fun sendCode(purpose: String, json: JsonObject, mustExist: Boolean): Reply {
        val phone = json.str("phone")
        if (phone.isNullOrEmpty()) return Reply(400, "手机号不能为空")
        if (mustExist && phone !in byPhone) return Reply(400, "该手机号未注册")
        if (!mustExist && phone in byPhone) return Reply(400, "该手机号已注册")
        val code = (100000 + random.nextInt(900000)).toString()
        sentCodes["$purpose:$phone"] = code
        lastCodes[phone] = code
        println("[stand-in] verify code for $phone: $code")
        return Reply(200, "成功", code)
    }

    private fun login(json: JsonObject): Reply {
        val user = byPhone[json.str("phone") ?: ""] ?: return Reply(401, "手机号或密码错误")
        val verifyCode = json.str("verifyCode") ?: ""
        val password = json.str("password") ?: ""
        if (verifyCode.isNotEmpty()) {
            if (verifyCode != sentCodes["login:${user.phone}"]) return Reply(401, "验证码错误")
        } else if (password.isEmpty() || password != user.password) {
            return Reply(401, "手机号或密码错误")
        }
        return Reply(200, "成功", session(user))
    }

    private fun register(json: JsonObject): Reply {
        val u = json.getAsJsonObject("user") ?: JsonObject()
        val phone = u.str("phone") ?: ""
        val password = u.str("password") ?: ""
        if (phone.isEmpty() || json.str("verifyCode") != sentCodes["register:$phone"]) return Reply(400, "验证码错误")
        if (phone in byPhone) return Reply(400, "该手机号已注册")
        if (password.isEmpty()) return Reply(400, "密码不能为空")
        var number: String
        do {
            number = (100000 + random.nextInt(900000)).toString()
        } while (byNumber(number) != null)
        val user = Account(
            nextId, phone, password, number, "用户" + phone.takeLast(4),
            referrerId = u.str("fromUserNumber")?.let { byNumber(it)?.id },
            shareMoneyCount = newUserShareMoneyCount
        )
        add(user)
        invited(user)
        return Reply(200, "成功", session(user))
    }

    private fun updatePassword(json: JsonObject): Reply {
        val phone = json.str("phone") ?: ""
        val code = sentCodes["reset:$phone"]
        if (code == null || json.str("verifyCode") != code) return Reply(400, "验证码错误")
        val user = byPhone[phone] ?: return Reply(400, "该手机号未注册")
        val password = json.str("password") ?: ""
        if (password.isEmpty()) return Reply(400, "密码不能为空")
        user.password = password
        return Reply(200, "成功", "修改成功")
    }

    internal fun add(a: Account) {
        users[a.id] = a
        byPhone[a.phone] = a
        nextId = maxOf(nextId, a.id + 1)
    }

    internal fun byNumber(number: String) = users.values.firstOrNull { it.number == number }

    /** Issues a new token for the user (replacing the old one) and returns {token, user}. */
    private fun session(user: Account): JsonObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[user.id] = token
        val o = JsonObject()
        o.addProperty("token", token)
        o.add("user", userJson(user))
        return o
    }

    internal fun userJson(a: Account): JsonObject {
        val o = JsonObject()
        o.addProperty("id", a.id)
        o.addProperty("fromUserNumber", a.referrerId?.let { users[it]?.number?.toInt() })
        o.addProperty("name", a.name)
        o.addProperty("avatar", a.avatar)
        o.addProperty("number", a.number)
        o.addProperty("phone", a.phone)
        o.addProperty("gender", a.gender)
        o.addProperty("xuehuaCount", a.xuehuaCount)
        o.addProperty("xueqiuCount", a.xueqiuCount)
        o.addProperty("shareMoneyBalance", a.shareMoneyBalance)
        o.addProperty("shareMoneyCount", a.shareMoneyCount)
        return o
    }

    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    internal fun JsonObject.value(key: String) = get(key)?.takeIf { !it.isJsonNull }
    internal fun JsonObject.str(key: String) = value(key)?.asString
    internal fun JsonObject.int(key: String) = value(key)?.asInt
    internal fun JsonObject.double(key: String) = value(key)?.asDouble
}
