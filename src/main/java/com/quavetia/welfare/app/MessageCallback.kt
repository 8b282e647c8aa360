/*
 * Handler-style callback that GameFragment implements to receive WebServiceHelper's Messages.
 */
package com.quavetia.welfare.app

import android.os.Message

interface MessageCallback {
    fun handle(message: Message)
}
