/*
 * Adds nothing to OkHttp's WebSocketListener; being open, subclasses override only the callbacks
 * they need.
 */
package com.quavetia.welfare.network.websocket

import okhttp3.WebSocketListener

open class ClientWebSocketListener : WebSocketListener()
