/*
 * Wires four rows to their actions through the shared onClick. The GP row's label comes from the
 * title MainActivity stores in Prefs. Clearing the cache deletes every stored NewsModel in a Realm
 * transaction and empties Glide's memory and disk caches. Switching account closes all screens,
 * clears the stored user and token, stops the socket and opens the login screen.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.util.Prefs
import com.bumptech.glide.Glide
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.app.WebServiceHelper
import com.quavetia.welfare.network.model.NewsModel
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_settings.*

/**
 * Settings: change the password, clear the cached news and images, the GP page, switch account.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitleRes(R.string.mine_settings)
        // Titled as the GP page itself is, "GP" when no title is stored
        val gpTitle = Prefs.instance.getString("gp_TITLE", "")
        linkTv.text = if (TextUtils.isEmpty(gpTitle)) "GP" else gpTitle
        for (view in listOf(resetTv, clearTv, linkTv, changeAccount)) {
            view.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            resetTv -> startActivity(Intent(this, FindPswdActivity::class.java))
            clearTv -> clearCache()
            linkTv -> startActivity(Intent(this, GpActivity::class.java))
            changeAccount -> changeAccount()
            else -> super.onClick(v)
        }
    }

    private fun clearCache() {
        val realm = Realm.getDefaultInstance()
        // executeTransaction commits the delete, or cancels it if execute throws.
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(transactionRealm: Realm) {
                transactionRealm.delete(NewsModel::class.java)
            }
        })
        // Glide's clearMemory must run on the main thread and clearDiskCache off it, which is why
        // the work is split here.
        Glide.get(this).clearMemory()
        // Using the application context keeps the background thread from holding this activity.
        val app = applicationContext
        Thread { Glide.get(app).clearDiskCache() }.start()
        // The toast can appear before the disk-clearing thread has finished.
        showToastRes(R.string.settings_cleared)
    }

    private fun changeAccount() {
        // Unlike CommonUtil.handleUnauthorized, this closes the screens before clearing the
        // session. It starts login from this activity without a new-task flag.
        App.getInstance()?.finishAllActivities()
        UserSession.clearSession()
        WebServiceHelper.stop()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
