/*
 * Reconnects the web service by disconnecting first and then connecting again, in that order.
 */
package com.quavetia.welfare.activity

import com.quavetia.welfare.app.WebServiceHelper

internal suspend fun networkChangeCoroutine() {
    WebServiceHelper.disconnect()
    WebServiceHelper.connect()
}
