// Stand-in routes for the balances and ledgers: the snowball ledger, dividends, friends' commissions,
// invited friends and the welfare rules, all read from the server's ledger and users
// (settings and rules in stubs/server/ledger.json).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import standin.StandInServer.Account
import standin.StandInServer.Reply
import java.io.File

private val ledgerSeed: JsonObject by lazy {
    JsonParser.parseString(File("stubs/server/ledger.json").readText(Charsets.UTF_8)).asJsonObject
}

// When each user registered here; the seed users count from the server's start.
private val joined = HashMap<Int, Long>()
private val started = System.currentTimeMillis()

private fun percent(type: String) = ledgerSeed.getAsJsonObject("commission").get(type).asDouble

// The claims a friend's inviter (friend) and the inviter's inviter (friend1) get a share of.
private val commissionTypes = setOf("news", "snowTreeXueqiu")

/** Called on every credit: a share of the snowballs a user claims goes to the user's inviters. */
internal fun commission(user: Account, kind: String, type: String, amount: Double): Unit = with(StandInServer) {
    if (kind != "xueqiu" || type !in commissionTypes) return
    val source = JsonObject().apply { addProperty("phone", user.phone); addProperty("id", user.id) }
    var friend = user
    for (level in listOf("friend", "friend1")) {
        val inviter = friend.referrerId?.let { users[it] } ?: return
        credit(inviter, "xueqiu", level, round(amount * percent(level)), source)
        friend = inviter
    }
}

/** Called when a user registers: the inviter gets the invite reward in cash. */
internal fun invited(user: Account): Unit = with(StandInServer) {
    joined[user.id] = System.currentTimeMillis()
    val inviter = user.referrerId?.let { users[it] } ?: return
    credit(inviter, "shareMoney", "invite", ledgerSeed.double("inviteShareMoney")!!,
        JsonObject().apply { addProperty("userPhone", user.phone) })
}

internal fun ledgerRoutes(call: StandInServer.Call): Reply? = with(StandInServer) {
    val s = call.segments
    // user/{id}/todayDividendDetail, user/{id}/todayCommissionDetail and user/{id}/friend
    val userPath = call.method == "GET" && s.size == 4 && s[1] == "user" && s[3] in setOf("todayDividendDetail", "todayCommissionDetail", "friend")
    val owner = if (userPath) s[2].toIntOrNull()?.let { users[it] } ?: return Reply(404, "用户不存在") else null
    when {
        call.method == "GET" && call.path == "transaction/xueqiuList" -> paged(call.request, entries(call.user!!, "xueqiu").map { (i, e) ->
            JsonObject().apply {
                addProperty("id", i); addProperty("userId", e.userId); addProperty("type", e.type)
                addProperty("xueqiuAmount", e.amount); addProperty("date", e.date)
                e.ext?.let { add("sourceInfo", it); add("sourceId", it.get("id")) }
            }
        })
        call.method == "GET" && call.path == "shareMoney" -> paged(call.request, entries(call.user!!, "shareMoney").map { (i, e) ->
            JsonObject().apply {
                addProperty("id", i); addProperty("userId", e.userId); addProperty("type", e.type)
                addProperty("amount", e.amount); addProperty("date", e.date); addProperty("extInfo", e.ext?.toString())
            }
        })
        owner != null && s[3] == "todayDividendDetail" -> Reply(200, "成功", dividendDetail(owner))
        owner != null && s[3] == "todayCommissionDetail" -> {
            val direct = users.values.filter { it.referrerId == owner.id }
            val indirect = users.values.filter { f -> direct.any { it.id == f.referrerId } }
            Reply(200, "成功", listOf("friend" to direct, "friend1" to indirect).map { (type, friends) ->
                val earned = ledger.filter { it.userId == owner.id && it.type == type }
                JsonObject().apply {
                    addProperty("type", type); addProperty("percent", percent(type)); addProperty("friendCount", friends.size)
                    addProperty("xueqiuCount", round(earned.filter { today(it) }.sumOf { it.amount }))
                    addProperty("totalXueqiuCount", round(earned.sumOf { it.amount }))
                }
            })
        }
        owner != null && s[3] == "friend" ->
            paged(call.request, users.values.filter { it.referrerId == owner.id }.reversed().map {
                JsonObject().apply {
                    addProperty("avatar", it.avatar); addProperty("name", it.name); addProperty("phone", it.phone)
                    addProperty("createDate", joined[it.id] ?: started)
                }
            })
        call.method == "GET" && call.path == "snowTree/rule" -> Reply(200, "成功", ledgerSeed.getAsJsonArray("rules") ?: JsonArray())
        else -> null
    }
}

// The user's entries of a kind, newest first, with their places in the ledger as ids.
private fun entries(user: Account, kind: String) =
    StandInServer.ledger.withIndex().filter { it.value.userId == user.id && it.value.kind == kind }.reversed()
        .map { it.index + 1 to it.value }

private fun dividendDetail(user: Account) = with(StandInServer) {
    val dividends = ledger.filter { it.kind == "shareMoney" && it.type == "xueqiu" && today(it) }
    // The rule images are files beside this one, handed out as file: URLs like the OSS stand-in's.
    fun image(name: String) = File("stubs/server/$name").absoluteFile.toURI().toString()
    JsonObject().apply {
        addProperty("totalDividend", user.shareMoneyBalance)
        addProperty("todayDividend", round(dividends.filter { it.userId == user.id }.sumOf { it.amount }))
        addProperty("totalXueqiuDividend", round(dividends.sumOf { it.amount }))
        addProperty("aliveUserCount", ledger.filter { today(it) }.map { it.userId }.toSet().size)
        addProperty("totalRegisteDividend", round(ledger.filter { it.userId == user.id && it.kind == "shareMoney" }.sumOf { it.amount }))
        addProperty("shareMoneyPerXueqiu", snowTree.double("dividendPerXueqiu"))
        addProperty("xueqiuResidual", user.xueqiuCount)
        addProperty("shareRuleQuestionImage", image("dividend_rule.png"))
        addProperty("xueqiuShareAgreementImage", image("dividend_agreement.png"))
    }
}
