// Stand-in routes for the exchange, withdrawal and school screens: goods with their stock (seeded
// from stubs/server/shop.json) bought with snowballs, phone-credit cards issued, dividend cards that
// add dividend days, cash withdrawn from the dividend balance, and the school's images.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.SecureRandom

private typealias Account = StandInServer.Account
private typealias Entry = StandInServer.Entry
private typealias Reply = StandInServer.Reply

internal object Shop {
    val seed: JsonObject by lazy { JsonParser.parseString(File("stubs/server/shop.json").readText(Charsets.UTF_8)).asJsonObject }
    // The goods with their stock as it is now (count 0 = sold out)
    val goods: List<JsonObject> by lazy { seed.getAsJsonArray("goods").map { it.asJsonObject } }
    val purchases = ArrayList<JsonObject>()
    val random = SecureRandom()

    fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }
}

internal fun shopRoutes(call: StandInServer.Call): StandInServer.Reply? = with(StandInServer) {
    when {
        call.method == "GET" && call.path == "goods" -> Reply(200, "成功", Shop.goods)
        call.method == "POST" && call.path == "chargeCard/conversion" ->
            buy(call.user!!, Shop.goods.firstOrNull { it.str("type") == call.json.str("type") && it.str("type") != "shareMoneyCard" }, call.json.int("count"))
        call.method == "POST" && call.path == "goods/shareMoneyCard/conversion" ->
            buy(call.user!!, Shop.goods.firstOrNull { it.int("id") == call.json.int("id") && it.str("type") == "shareMoneyCard" }, call.json.int("count"))
        call.method == "GET" && call.path == "goodsBuy" ->
            paged(call.request, Shop.purchases.filter { it.int("userId") == call.user!!.id }.reversed())
        call.method == "GET" && call.path == "shareMoney/cash" ->
            paged(call.request, ledger.withIndex().filter { (_, e) -> e.userId == call.user!!.id && e.kind == "shareMoney" && e.type == "cash" }
                .map { (i, e) -> record(i, e) }.reversed())
        call.method == "POST" && call.path == "shareMoney/cash" -> withdraw(call.user!!, call.json)
        call.method == "GET" && call.path == "other/school" -> Reply(200, "成功", JsonObject().apply {
            Shop.seed.getAsJsonObject("school").entrySet().forEach { (k, v) ->
                when {
                    k.endsWith("Image") -> addProperty(k, File("stubs/server/" + v.asString).absoluteFile.toURI().toString())
                    k == "introVideo" -> addProperty(k, absolute(v.asString))
                    else -> add(k, v)
                }
            }
        })
        else -> null
    }
}

// Buys count of a good: the stock and the snowballs must cover it. Phone-credit cards are issued
// with a number and password; a dividend card adds its days of dividend (unless they are unlimited).
private fun buy(user: Account, good: JsonObject?, count: Int?): Reply { with(StandInServer) {
    if (good == null) return Reply(404, "商品不存在")
    if (count == null || count < 1) return Reply(400, "兑换数量至少为1")
    val stock = good.int("count")
    if (stock == 0) return Reply(400, "商品已兑完")
    if (stock != null && stock < count) return Reply(400, "库存不足，仅剩${stock}件")
    val cost = good.int("xueqiuCount")!! * count
    if (user.xueqiuCount < cost) return Reply(400, "雪球不足，需要${cost}雪球")
    stock?.let { good.addProperty("count", it - count) }
    val cardGood = good.str("type") != "shareMoneyCard"
    credit(user, "xueqiu", if (cardGood) "conversion" else "shareMoneyCard", -cost.toDouble())
    val date = System.currentTimeMillis()
    val purchase = JsonObject().apply {
        addProperty("id", Shop.purchases.size + 1)
        addProperty("date", date)
        addProperty("userId", user.id)
        addProperty("goodsId", good.int("id"))
        addProperty("goodsCount", count)
        addProperty("xueqiuBalance", user.xueqiuCount)
        addProperty("goodsName", good.str("name"))
        addProperty("goodsType", if (cardGood) "chargeCard" else "shareMoneyCard")
        addProperty("xueqiuAmount", good.int("xueqiuCount"))
    }
    Shop.purchases.add(purchase)
    if (cardGood) {
        val cards = (1..count).map {
            JsonObject().apply {
                addProperty("id", Shop.purchases.size * 1000 + it)
                addProperty("number", Shop.digits(16))
                addProperty("pwd", Shop.digits(8))
                addProperty("name", good.str("name"))
                addProperty("status", "unused")
                addProperty("type", good.str("type"))
                addProperty("date", date)
                addProperty("xueqiuCount", good.int("xueqiuCount"))
            }
        }
        purchase.addProperty("goodsInfo", gson.toJson(JsonArray().apply {
            cards.forEach { add(JsonObject().apply { add("number", it.get("number")); add("pwd", it.get("pwd")) }) }
        }))
        return Reply(200, "成功", cards)
    }
    val days = good.int("days")!! * count
    if (user.shareMoneyCount >= 0) user.shareMoneyCount += days
    purchase.addProperty("goodsInfo", "{\"days\":$days}")
    return Reply(200, "成功", JsonObject().apply {
        addProperty("id", purchase.int("id"))
        addProperty("userId", user.id)
        addProperty("amount", days)
        addProperty("type", "shareMoneyCard")
        addProperty("date", date)
        addProperty("xueqiuCount", cost)
        addProperty("balance", user.xueqiuCount)
    })
} }

// A withdrawal of whole yuan to Alipay or WeChat, within the dividend balance.
private fun withdraw(user: Account, json: JsonObject): Reply { with(StandInServer) {
    val channel = json.str("type")
    val amount = json.double("amount")
    if (channel != "alipay" && channel != "wechat") return Reply(400, "请选择提现方式")
    if (amount == null || amount < 1 || amount % 1 != 0.0) return Reply(400, "提现金额须为整数元")
    if (amount > user.shareMoneyBalance) return Reply(400, "可提现余额不足")
    credit(user, "shareMoney", "cash", -amount, JsonObject().apply {
        addProperty("channel", channel)
        addProperty("account", (if (channel == "alipay") "支付宝" else "微信") + " " + user.phone)
    })
    return Reply(200, "成功", JsonObject().apply {
        addProperty("id", ledger.size)
        addProperty("userId", user.id)
        addProperty("amount", amount.toInt())
        addProperty("type", channel)
        addProperty("data", ledger.last().date)
    })
} }

private fun record(index: Int, e: Entry) = JsonObject().apply {
    addProperty("id", index + 1)
    addProperty("type", e.ext?.get("channel")?.asString)
    addProperty("account", e.ext?.get("account")?.asString)
    addProperty("amount", -e.amount.toInt())
    addProperty("date", e.date)
}
