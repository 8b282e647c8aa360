// The profile part of the stand-in server: a user's own name and avatar, and a user's inviter.
package standin

import standin.StandInServer.Reply

internal fun profileRoutes(call: StandInServer.Call): StandInServer.Reply? = with(StandInServer) {
    when {
        call.method == "PUT" && call.segments.size == 3 && call.segments[1] == "user" && call.segments[2].toIntOrNull() != null -> {
            val user = users[call.segments[2].toInt()]
            val name = call.json.str("name")
            when {
                user == null -> Reply(404, "用户不存在")
                user !== call.user -> Reply(403, "只能修改自己的资料")
                name.isNullOrBlank() -> Reply(400, "昵称不能为空")
                else -> {
                    user.name = name
                    call.json.str("avatar")?.let { user.avatar = it }
                    Reply(200, "成功", userJson(user))
                }
            }
        }
        call.method == "GET" && call.path == "userReferrer" ->
            call.request.requestUrl?.queryParameter("userId")?.toIntOrNull()?.let { users[it] }
                ?.let { user -> Reply(200, "成功", user.referrerId?.let { users[it] }?.let { userJson(it) }) }
                ?: Reply(404, "用户不存在")
        else -> null
    }
}
