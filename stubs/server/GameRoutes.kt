// The game's REST calls (game/ball/*): the round's shares, past draws, pause and live address, the
// config, my tasks and their prizes, taking back my bets, my results. The rounds and the bets are in GameSocket.kt.
package standin

import com.google.gson.JsonObject
import standin.StandInServer.Reply

/**
 * Answers the game's REST calls by method and path and returns null for any other call; every
 * route that reads call.user needs a signed-in user, or the !! throws.
 */
internal fun gameRoutes(call: StandInServer.Call): Reply? = with(StandInServer) {
    val s = call.segments // v1, game, ball, ...
    when {
        call.method == "GET" && call.path == "game/ball/info" -> Reply(200, "成功", JsonObject().apply {
            val shares = GameSocket.shares()
            val pausedUntil = GameSocket.pausedUntil
            addProperty("gamePause", pausedUntil != null)
            // While the rounds are paused, the live address is left out; instead the reply carries
            // game.json's pause message and the time the rounds start again.
            if (pausedUntil == null) addProperty("liveUrl", GameSocket.liveUrl())
            else {
                addProperty("gamePauseMessage", GameSocket.seed.getAsJsonObject("pause").str("message"))
                addProperty("nextGameStartTime", pausedUntil)
            }
            // Each colour's share of the round's stakes, from 0 to 1: with red 30 and green 10
            // staked, redPercent is 0.75, greenPercent 0.25 and yellowPercent 0.0.
            for (c in listOf("red", "yellow", "green")) add(c + "Percent", shares.get(c))
            // The last ten draws, newest first.
            add("resultList", gson.toJsonTree(GameSocket.rounds.takeLast(10).reversed()))
        })
        call.method == "GET" && call.path == "game/ball/config" -> Reply(200, "成功", GameSocket.config)
        call.method == "GET" && call.path == "game/ball/task" -> Reply(200, "成功", gameTasks(call.user!!))
        // The path v1/game/ball/task/{id}/getPrize has six segments, with the task id at s[4].
        call.method == "POST" && s.size == 6 && call.path.startsWith("game/ball/task/") && s[5] == "getPrize" -> {
            val task = gameTasks(call.user!!).firstOrNull { it.get("id").asString == s[4] }
            when (task?.str("status")) {
                null -> Reply(404, "任务不存在")
                "award" -> Reply(400, "已经领取过了")
                "completed" -> {
                    // The claim is recorded before the credit, so gameTasks reports this task as
                    // "award" from now on and a second claim gets 400.
                    GameSocket.claimedTasks.add("${call.user.id}:${s[4]}")
                    credit(call.user, "xueqiu", "activity", task.double("prize")!!)
                    Reply(200, "成功", "领取成功")
                }
                else -> Reply(400, "任务未完成")
            }
        }
        // s[3] is the round's id; placeBets and cancelBets refuse it unless it is the round now
        // taking bets.
        call.method == "POST" && s.size == 5 && call.path.startsWith("game/ball/") && s[4] == "bet" ->
            GameSocket.placeBets(call.user!!, s[3], call.content.asJsonArray)
        call.method == "DELETE" && s.size == 5 && call.path.startsWith("game/ball/") && s[4] == "bet" ->
            GameSocket.cancelBets(call.user!!, s[3])
        call.method == "GET" && call.path == "game/ball/userResultList" -> {
            val mine = GameSocket.results.filter { it.get("userId").asInt == call.user!!.id }
            Reply(200, "成功", JsonObject().apply {
                // Every result that is not "fail" counts as a win, "manguan" included.
                addProperty("accumulateWinCount", mine.count { it.str("resultType") != "fail" })
                addProperty("maxContinuousWin", mine.maxOfOrNull { it.get("continuousCount").asInt } ?: 0)
                add("resultList", gson.toJsonTree(mine.reversed()))
            })
        }
        else -> null
    }
}

// A task counts the rounds I played (kind "play") or won ("win"); completed, it waits to be claimed.
internal fun gameTasks(user: StandInServer.Account) = with(StandInServer) {
    val mine = GameSocket.results.filter { it.get("userId").asInt == user.id }
    GameSocket.seed.getAsJsonArray("tasks").map { it.asJsonObject }.map { t ->
        val done = if (t.str("kind") == "win") mine.count { it.str("resultType") != "fail" } else mine.size
        val target = t.int("target")!!
        JsonObject().apply {
            for (key in listOf("id", "name", "content", "prize", "target")) add(key, t.get(key))
            // The progress shown stops at the target: with done 5 and target 3, current is 3.
            addProperty("current", minOf(done, target))
            addProperty("userId", user.id)
            // A claimed task stays "award" even though done still reaches its target.
            addProperty("status", when {
                "${user.id}:${t.int("id")}" in GameSocket.claimedTasks -> "award"
                done >= target -> "completed"
                else -> "processing"
            })
        }
    }
}
