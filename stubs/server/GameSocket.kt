// Stand-in for the game's server: the WebSocket at /v1/wsHandler/ID=<user id>&deviceId=<device> on
// the stand-in's own port, and the rounds it runs without end (bet, open, reset, wait; their lengths
// in game.json, in seconds of `second` ms), stopped for a while by game.json's pause. Messages as the
// app's WebServiceHelper reads them: 100 heartbeat, 1000 the round, 1010 bet shares, 1020 countdown,
// 1100 barrage, 1200 the live picture, 1500 a bettor's result, 1600 a game message, 2000 another
// device of the same user. The live stream itself is not rebuilt: its address is a placeholder
// playlist, files/live.m3u8. The bets are kept here; the game's REST calls are in GameRoutes.kt.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import standin.StandInServer.Reply
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList

object GameSocket {
    /** Milliseconds in one second of the game's clock: tests shorten the rounds with it. */
    @Volatile
    var second = 1000L

    internal class Client(val userId: Int, val deviceId: String) {
        var socket: WebSocket? = null
        var watching = true
    }

    internal class Bet(val user: StandInServer.Account, val type: String, val count: Int, val date: Long = System.currentTimeMillis())

    internal val seed: JsonObject by lazy { JsonParser.parseString(File("stubs/server/game.json").readText()).asJsonObject }
    internal val config: JsonObject get() = seed.getAsJsonObject("config")
    private val fruits = mapOf("red" to "苹果", "yellow" to "橙子", "green" to "西瓜")
    private val random = SecureRandom()
    private val clients = CopyOnWriteArrayList<Client>()
    private var url: String? = null

    // Guarded by StandInServer.lock
    internal var game = JsonObject() // the round now: {id, status, date, statusDate}
    internal val bets = ArrayList<Bet>() // the bets of the round now
    internal val rounds = ArrayList<JsonObject>() // the draws, oldest first: {id, gameId, type, date}
    internal val results = ArrayList<JsonObject>() // each bettor's result of each round, oldest first
    internal val claimedTasks = HashSet<String>() // "userId:taskId"
    internal var pausedUntil: Long? = null // while the rounds stop for the pause, when they start again

    /** Starts the stand-in (once) with the game on it; returns the WebSocket base URL, ws://127.0.0.1:port/v1/. */
    @Synchronized
    fun start(): String {
        url?.let { return it }
        val base = StandInServer.start()
        val server = StandInServer.server!!
        val inner = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path ?: ""
                val socket = Regex("/v1/wsHandler/ID=(\\d+)&deviceId=(.*)").matchEntire(path)
                return when {
                    socket != null -> connect(socket.groupValues[1].toInt(), socket.groupValues[2])
                    else -> inner.dispatch(request)
                }
            }
        }
        Thread(::loop, "stand-in game").apply { isDaemon = true }.start()
        url = base.replace("http://", "ws://")
        return url!!
    }

    private fun connect(userId: Int, deviceId: String): MockResponse {
        if (synchronized(StandInServer.lock) { StandInServer.users[userId] } == null) return MockResponse().setResponseCode(404).setBody("用户不存在")
        val client = Client(userId, deviceId)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                client.socket = webSocket
                clients.filter { it.userId == userId && it.deviceId != deviceId }.forEach { send(it, 2000, null, "账号已在其他设备登录") }
                clients.add(client)
                synchronized(StandInServer.lock) { send(client, 1200, live()) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                when (JsonParser.parseString(text).asJsonObject.get("wsMessageId")?.asInt) {
                    100 -> send(client, 100, null)
                    // begin: the round as it stands; end: no more round messages
                    1001 -> synchronized(StandInServer.lock) {
                        client.watching = true
                        send(client, 1000, game)
                        send(client, 1010, shares())
                    }
                    1002 -> client.watching = false
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                clients.remove(client)
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                clients.remove(client)
            }
        })
    }

    private fun send(client: Client, id: Int, data: Any?, message: String = "成功") {
        val o = JsonObject()
        o.addProperty("wsMessageId", id)
        o.addProperty("code", 200)
        o.addProperty("message", message)
        o.add("data", StandInServer.gson.toJsonTree(data))
        client.socket?.send(o.toString())
    }

    private fun broadcast(id: Int, data: Any?) = clients.filter { it.watching }.forEach { send(it, id, data) }

    private fun loop() {
        var id = 0
        while (true) {
            id++
            val date = System.currentTimeMillis()
            for (status in listOf("bet", "open", "reset", "wait")) {
                synchronized(StandInServer.lock) {
                    game = JsonObject()
                    game.addProperty("id", id)
                    game.addProperty("status", status)
                    game.addProperty("date", date)
                    game.addProperty("statusDate", System.currentTimeMillis())
                    broadcast(1000, game)
                    if (status == "open") open(id)
                }
                for (left in config.get(status + "Duration").asInt downTo 1) {
                    if (status == "bet") broadcast(1020, left)
                    Thread.sleep(second)
                }
            }
            // The pause: every `every` rounds (0: never) the rounds stop for `duration` game seconds.
            val setting = synchronized(StandInServer.lock) { seed.getAsJsonObject("pause").deepCopy() }
            val every = setting.get("every").asInt
            if (every > 0 && id % every == 0) {
                val length = setting.get("duration").asLong * second
                pause(System.currentTimeMillis() + length)
                Thread.sleep(length)
                pause(null)
            }
        }
    }

    private fun pause(until: Long?) = synchronized(StandInServer.lock) {
        pausedUntil = until
        broadcast(1200, live())
    }

    /** The live picture: LIVING while the rounds run, STOPED during a pause. */
    internal fun live() = JsonObject().apply {
        addProperty("id", 1)
        addProperty("title", "开奖直播")
        addProperty("status", if (pausedUntil == null) "LIVING" else "STOPED")
        addProperty("pullUrl", liveUrl())
    }

    internal fun liveUrl() = fileUrl("files/live.m3u8")

    /** The share of the round's stakes on each colour, 0 to 1. */
    internal fun shares() = JsonObject().apply {
        val total = bets.sumOf { it.count }
        for (c in fruits.keys) addProperty(c, if (total == 0) 0.0 else bets.filter { it.type == c }.sumOf { it.count }.toDouble() / total)
    }

    // A colour is drawn by its weight; each bettor gets back count × its odds on the bets on it.
    private fun open(gameId: Int) {
        val weights = seed.getAsJsonObject("weights").entrySet()
        var draw = random.nextInt(weights.sumOf { it.value.asInt })
        val winner = weights.first { draw -= it.value.asInt; draw < 0 }.key
        val odds = seed.getAsJsonObject("odds").get(winner).asInt
        val now = System.currentTimeMillis()
        rounds.add(JsonObject().apply {
            addProperty("id", gameId)
            addProperty("gameId", gameId)
            addProperty("type", winner)
            addProperty("date", now)
        })
        for ((user, mine) in bets.groupBy { it.user }) {
            val betList = JsonArray()
            for (b in mine) betList.add(JsonObject().apply {
                addProperty("gameId", gameId)
                addProperty("userId", user.id)
                addProperty("date", b.date)
                addProperty("type", b.type)
                addProperty("count", b.count)
                addProperty("backCount", if (b.type == winner) b.count * odds else 0)
            })
            val back = mine.filter { it.type == winner }.sumOf { it.count } * odds
            val last = results.lastOrNull { it.get("userId").asInt == user.id }
            if (back > 0) StandInServer.credit(user, "xueqiu", "game", back.toDouble())
            val result = JsonObject().apply {
                addProperty("id", results.size + 1)
                addProperty("gameId", gameId)
                addProperty("userId", user.id)
                addProperty("date", now)
                addProperty("type", winner)
                addProperty("resultType", if (back == 0) "fail" else if (winner == "yellow") "manguan" else "win")
                addProperty("continuousCount", if (back == 0) 0 else (last?.get("continuousCount")?.asInt ?: 0) + 1)
                addProperty("winCount", back - mine.sumOf { it.count })
                addProperty("kickbackBalance", back)
                add("betList", betList)
            }
            results.add(result)
            clients.filter { it.userId == user.id }.forEach { send(it, 1500, result) }
            if (back > 0) broadcast(1600, message(user, "猜中${fruits[winner]}，赢得${back}雪球"))
        }
        bets.clear()
    }

    private fun message(user: StandInServer.Account, content: String) = JsonObject().apply {
        addProperty("userId", user.id)
        addProperty("userName", user.name)
        addProperty("userNumber", user.number)
        addProperty("userAvatar", user.avatar)
        addProperty("date", System.currentTimeMillis())
        addProperty("content", content)
    }

    // POST game/ball/{gameId}/bet: a JSON array of bets, taken while the round takes bets.
    internal fun placeBets(user: StandInServer.Account, gameId: String, list: JsonArray): Reply = with(StandInServer) {
        val wanted = list.map { it.asJsonObject }.map { Bet(user, it.str("type") ?: "", it.int("count") ?: 0) }
        val total = wanted.sumOf { it.count }
        when {
            game.get("id").asString != gameId || game.str("status") != "bet" -> Reply(400, "本局已停止下注")
            wanted.isEmpty() || wanted.any { it.type !in fruits || it.count <= 0 } -> Reply(400, "下注内容有误")
            bets.filter { it.user == user }.sumOf { it.count } + total > config.double("xueqiuLimitOfEachGame")!! -> Reply(400, "超过本局下注上限")
            total > user.xueqiuCount -> Reply(400, "雪球不足")
            else -> {
                credit(user, "xueqiu", "game", -total.toDouble())
                bets.addAll(wanted)
                broadcast(1010, shares())
                broadcast(1100, wanted.map { message(user, "押${fruits[it.type]} ${it.count}雪球").apply { addProperty("color", it.type) } })
                Reply(200, "成功", "下注成功")
            }
        }
    }

    // DELETE game/ball/{gameId}/bet: my bets of the round come back while it still takes bets.
    internal fun cancelBets(user: StandInServer.Account, gameId: String): Reply = with(StandInServer) {
        val mine = bets.filter { it.user == user }
        when {
            game.get("id").asString != gameId || game.str("status") != "bet" -> Reply(400, "本局已停止下注")
            mine.isEmpty() -> Reply(400, "本局未下注")
            else -> {
                bets.removeAll(mine)
                val refund = mine.sumOf { it.count }.toDouble()
                credit(user, "xueqiu", "game", refund)
                broadcast(1010, shares())
                Reply(200, "成功", refund)
            }
        }
    }
}
