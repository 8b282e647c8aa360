/*
 * Shows the cached system messages from SysMessageCache in a list and saves the first message's
 * date as the last read time. The list is read once in onCreate and is not refreshed while the
 * screen is open. onDestroy calls RequestApi.disDisposables with this class's simple name.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.welfare.R
import com.quavetia.welfare.app.SysMessageCache
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.SysMsgModel
import app.welfare.adapter.SysMsgAdapter

class SysMsgActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_sys_msg)
        setTitleRes(R.string.system_msg)

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(applicationContext)
        messages = SysMessageCache.instance.messages
        findViewById<RecyclerView>(R.id.recycler).adapter = SysMsgAdapter(messages)

        // Only the first entry's date is saved, and an empty cache leaves the stored read time
        // unchanged.
        if (messages.isNotEmpty()) {
            SysMessageCache.instance.saveLastReadTime(messages[0].date!!)
        }
    }

    private var messages: List<SysMsgModel> = ArrayList()

    override fun onDestroy() {
        super.onDestroy()
        val simpleName = SysMsgActivity::class.java.simpleName
        RequestApi.disDisposables(simpleName)
    }
}
