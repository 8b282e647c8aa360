/*
 * Keeps one WebSocket connection for the logged-in user and decodes each incoming JSON text frame
 * by its wsMessageId. It forwards the decoded payload to one registered MessageCallback on the
 * main thread, as an android Message whose what tells the kind. connect builds the URL, replaces
 * any earlier socket and starts a heartbeat loop; the listener sends the begin frame on open and
 * reconnects after a 2 s pause when the current socket fails or closes. A frame with id 100 starts
 * a watchdog that reconnects every 10 s until any later frame arrives, while stop sets a flag that
 * ends the heartbeat and blocks reconnects. The fields are shared by OkHttp callback threads, the
 * main thread and GlobalScope coroutines.
 */
package com.quavetia.welfare.app

import android.content.Intent
import android.os.Message
import android.text.TextUtils

import app.util.CommonUtil
import app.util.JsonUtil
import app.util.LogUtil
import app.util.ToastUtil

import com.google.gson.reflect.TypeToken
import com.quavetia.welfare.R
import com.quavetia.welfare.activity.LoginActivity
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.BarrageModel
import com.quavetia.welfare.network.model.BetPercentModel
import com.quavetia.welfare.network.model.GameMessageModel
import com.quavetia.welfare.network.model.GameModel
import com.quavetia.welfare.network.model.LiveModel
import com.quavetia.welfare.network.response.BetResultReponse
import com.quavetia.welfare.network.response.WsJson
import com.quavetia.welfare.network.websocket.ClientWebSocketListener

import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString

import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.json.JSONObject

object WebServiceHelper {
    /**
     * startHeartbeat reuses this job while it is still active, so repeated connect calls never run
     * two heartbeat loops.
     */
    private var heartbeatJob: Job? = null
    private var watchdogJob: Job? = null
    /**
     * There is a single receiver: setListener replaces it, clearListener nulls it, and messages
     * decoded while it is null are dropped.
     */
    private var listener: MessageCallback? = null
    @Volatile
    private var connected = false
    @Volatile
    private var answered = false
    @Volatile
    private var stopped = false
    private val mainDispatcher = Dispatchers.Main
    @Volatile
    private var webSocket: WebSocket? = null
    /**
     * Holds the last payload of id 1000, which may be null when the frame had no data.
     */
    private var gameModel: GameModel? = null

    /**
     * This one listener instance serves every socket that connect opens.
     */
    private val socketListener = SocketListener()

    /**
     * These TypeToken subclasses keep the generic argument of WsJson at runtime, which a plain
     * class literal would erase, and each handler passes the type of one of them to
     * JsonUtil.fromJson.
     */
    internal class CountTimeToken : TypeToken<WsJson<Int>>()

    internal class BetResultToken : TypeToken<WsJson<BetResultReponse>>()

    internal class BetPercentToken : TypeToken<WsJson<BetPercentModel>>()

    internal class GameModelToken : TypeToken<WsJson<GameModel>>()

    internal class GameMessageToken : TypeToken<WsJson<GameMessageModel>>()

    internal class LiveToken : TypeToken<WsJson<LiveModel>>()

    internal class BarrageListToken : TypeToken<WsJson<List<BarrageModel>>>()

    /**
     * The listener is checked on the calling thread to skip launching, then checked again on main
     * because clearListener may run before the coroutine starts.
     */
    private fun sendMessage(message: Message) {
        LogUtil.debug("WebServiceHelper", "thread name: ${Thread.currentThread().name}")
        if (listener == null) return
        GlobalScope.launch(mainDispatcher) {
            LogUtil.debug("WebServiceHelper", "thread2 name: ${Thread.currentThread().name}")
            if (listener == null) return@launch
            listener?.handle(message)
        }
    }


    /**
     * Posts what 4 and drops frames without data.
     */
    private fun handleBetPercent(text: String) {
        val type = BetPercentToken().type
        val response = JsonUtil.fromJson(text, type) as WsJson<BetPercentModel>?
        if (response?.data == null) return
        val message = Message().apply {
            what = 4
            obj = response?.data
        }
        sendMessage(message)
    }

    /**
     * Posts what 1 even when data is null, so the receiver can get a null obj.
     */
    private fun handleLive(text: String) {
        val type = LiveToken().type
        val response = JsonUtil.fromJson(text, type) as WsJson<LiveModel>?
        val message = Message().apply {
            obj = response?.data
            what = 1
        }
        sendMessage(message)
    }

    /**
     * Posts what 3 and drops frames without data.
     */
    private fun handleGameMessage(text: String) {

        val type = GameMessageToken().type
        val response = JsonUtil.fromJson(text, type) as WsJson<GameMessageModel>?
        if (response?.data == null) return
        val message = Message().apply {
            what = 3
            obj = response?.data
        }
        sendMessage(message)
    }


    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the session
     * is cleared after the login screen is requested.
     */
    private fun forceLogout() {
        App.instance?.startActivity(Intent(App.instance, LoginActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        UserSession.instance.clearSession()
        ToastUtil.showShortToastRes(R.string.account_login_in_other_device)
    }

    /**
     * Sends {"wsMessageId":1001,"index":1}; onOpen calls it right after setting connected, and the
     * logged result is null when there is no socket.
     */
    fun sendBeginMessage() {
        if (!connected) return
        val map = HashMap<String, Int>()
        map["wsMessageId"] = 1001
        map["index"] = 1

        val text = JsonUtil.toJson(map)
        LogUtil.debug("WebServiceHelper", "begin text:$text")
        val sent = webSocket?.send(text)
        LogUtil.debug("WebServiceHelper", "send begin msg $sent")
        LogUtil.debug("WebServiceHelper", "default thread : ${Thread.currentThread().name}")
    }

    /**
     * Same shape as the begin frame but with id 1002, and it needs connected to be true.
     */
    fun sendEndMessage() {
        if (!connected) return
        val map = HashMap<String, Int>()
        map["wsMessageId"] = 1002
        map["index"] = 1

        val text = JsonUtil.toJson(map)
        LogUtil.debug("WebServiceHelper", "end text:$text")
        val sent = webSocket?.send(text)
        LogUtil.debug("WebServiceHelper", "send end msg $sent")
    }

    /**
     * Posts what 2 and logs an error when the frame carries no data.
     */
    private fun handleBetResult(text: String) {
        val type = BetResultToken().type
        val response = JsonUtil.fromJson(text, type) as WsJson<BetResultReponse>?
        if (response?.data == null) {
            LogUtil.error("WebServiceHelper", "response.data2:null")
            return
        }

        val message = Message().apply {
            what = 2
            obj = response?.data
        }
        sendMessage(message)
    }

    fun setListener(listener: MessageCallback) {
        this.listener = listener
    }


    /**
     * Posts what 5 and drops both null and empty lists.
     */
    private fun handleBarrageList(text: String) {
        val type = BarrageListToken().type
        val response = JsonUtil.fromJson(text, type) as WsJson<List<BarrageModel>>?
        if (response?.data.isNullOrEmpty()) return
        val message = Message().apply {
            obj = response?.data
            what = 5
        }
        sendMessage(message)
    }


    /**
     * Stores the model before posting what 0, so getGameModel sees it even when no listener is
     * set.
     */
    private fun handleGameModel(text: String) {
        val type = GameModelToken().type
        val response = JsonUtil.fromJson(text, type) as WsJson<GameModel>?
        val message = Message()
        gameModel = response?.data
        message.obj = gameModel
        message.what = 0
        sendMessage(message)
    }


    /**
     * Posts the Int value as what 6.
     */
    private fun handleCountTime(text: String) {
        val type = CountTimeToken().type
        val response = JsonUtil.fromJson(text, type) as WsJson<Int>?
        if (response?.data == null) return
        LogUtil.info("WebServiceHelper", " count time:${response?.data}")
        val message = Message().apply {
            what = 6
            obj = response?.data
        }
        sendMessage(message)
    }

    fun getGameModel(): GameModel? {
        return gameModel
    }

    fun clearListener() {
        listener = null
    }

    /**
     * stopped is set first so that a reconnect already waiting in its delay returns; the cancel
     * inside disconnect then reaches callbacks that also return.
     */
    fun stop() {
        stopped = true
        watchdogJob?.cancel()
        disconnect()
    }

    /**
     * Synchronized, so the watchdog, onFailure and onClosed reconnect one at a time; runBlocking
     * holds the calling thread for the 2 s delay.
     */
    @Synchronized
    private fun reconnect() {
        if (stopped) return
        runBlocking {
            delay(2 * 1000)
            if (stopped) return@runBlocking
            connect()
        }
    }


    /**
     * With no user it logs out on the main thread instead of connecting.
     */
    fun connect() {
        if (UserSession.instance.getUser() == null) {
            sendLogOutMessage()
            return
        }

        stopped = false

        // If the user or its id is null here, it returns without connecting or starting the
        // heartbeat.
        val user = UserSession.instance.getUser() ?: return
        val id = user.id ?: return
        val did = CommonUtil.androidId
        var androidId = if (TextUtils.isEmpty(did)) "android_id" else did
        // For example, user id 42 with an empty android id gives a URL ending in
        // "wsHandler/ID=42&deviceId=android_id"; Locale.ENGLISH keeps the %d digits ASCII.
        val url = String.format(
            Locale.ENGLISH, System.getProperty("welfare.ws.url", "ws://api.host.example:8080/v1/") + "wsHandler/ID=%d&deviceId=%s",
            id, androidId
        )
        LogUtil.debug("WebServiceHelper", "url:$url")

        // The old socket is cancelled before the field changes, so its later callbacks fail the
        // identity check.
        webSocket?.cancel()
        webSocket = RequestApi.webSocketConnect(socketListener, url)
        startHeartbeat()

    }

    // Sends a test message every 5 s while a user is logged in and the helper is not stopped.
    private fun startHeartbeat() {
        // Returns while the job is alive; a cancelled or completed job is replaced.
        heartbeatJob?.let {
            if (!it.isCancelled && !it.isCompleted) {
                return
            }
        }

        heartbeatJob = GlobalScope.launch mLoop@{
            while (true) {
                // This inner while acts as an if: the coroutine ends when the user is gone or
                // stopped is set, and only a later connect restarts it.
                while (UserSession.instance.getUser() == null || stopped) {
                    return@mLoop
                }
                if (webSocket == null) {
                    continue
                }

                LogUtil.debug(
                    "WebServiceHelper",
                    "send test connect msg isCancelled:${heartbeatJob?.isCancelled},completed:${heartbeatJob?.isCompleted}"
                )
                val map = HashMap<String, Int>()
                map["wsMessageId"] = 100
                map["index"] = 1
                // The delay sits before the send, so the first frame goes out 5 s after start; a
                // send exception is printed and the loop goes on.
                delay(5000)
                val text = JsonUtil.toJson(map)
                LogUtil.debug("WebServiceHelper", "text:$text")
                try {
                    webSocket?.send(text)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * This neither sets stopped nor ends the heartbeat; the callbacks for the cancelled current
     * socket still call reconnect unless stop ran first.
     */
    fun disconnect() {
        this.webSocket?.cancel()
        connected = false
    }

    /**
     * Runs on main: it finishes all activities, then stop, then forceLogout; connect with no user
     * and frame id 2000 both lead here.
     */
    private fun sendLogOutMessage() {
        GlobalScope.launch(mainDispatcher) {
            App.instance?.finishAllActivities()
            stop()
            forceLogout()
        }
    }


    // Restarts the watchdog: keeps reconnecting every 10 s until a message arrives.
    private fun startWatchdog(text: String) {
        // A job that is not cancelled is cancelled and cleared, so only one watchdog loop runs.
        watchdogJob?.let {
            if (!it.isCancelled) {
                it.cancel()
                watchdogJob = null
            }
        }
        // If no frame arrives after id 100, reconnect waits 10 s plus its own 2 s, so connect runs
        // at about 12 s, 24 s and so on, until a text frame sets answered.
        watchdogJob = GlobalScope.launch {
            answered = false
            while (!answered) {
                delay(10 * 1000)
                reconnect()
            }
        }
    }

    private class SocketListener internal constructor() : ClientWebSocketListener() {


        /**
         * connected must be true before sendBeginMessage, which returns early otherwise.
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            connected = true
            LogUtil.info("WebServiceHelper", "response:$response")
            sendBeginMessage()
        }

        /**
         * Binary frames are only logged.
         */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            LogUtil.info("WebServiceHelper", "bytes:$bytes")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)

            try {
                // These flags are set before parsing, so any text frame counts as an answer, even
                // invalid JSON or an unknown id.
                connected = true
                answered = true
                val jsonObject = JSONObject(text)
                // optInt gives 0 when the key is missing, which matches no branch.
                val msgID = jsonObject.optInt("wsMessageId")
                LogUtil.info("WebServiceHelper", "msgID:$msgID")

                when (msgID) {
                    100 -> startWatchdog(text)
                    1000 -> handleGameModel(text)
                    1010 -> handleBetPercent(text)
                    1020 -> handleCountTime(text)
                    1100 -> handleBarrageList(text)
                    1200 -> handleLive(text)
                    1500 -> handleBetResult(text)
                    1600 -> handleGameMessage(text)
                    2000 -> sendLogOutMessage()
                }
            } catch (e: Exception) {
                LogUtil.error("WebServiceHelper", "socket msg:${e.message};$text")
            }

        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            LogUtil.error("WebServiceHelper", "t:${t.message},response:${response?.message()}")
            // The reconnect runs on the OkHttp callback thread and blocks it for 2 s.
            if (webSocket != WebServiceHelper.webSocket) return
            reconnect()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            LogUtil.error("WebServiceHelper", "code:$code,reason:$reason")
            // Same identity check as onFailure, so closing a replaced socket causes no reconnect.
            if (webSocket != WebServiceHelper.webSocket) return
            reconnect()
        }

    }

}
