/*
 * Hosts five tab fragments. All are added at once in onCreate and shown or hidden by toggling
 * their containers' visibility, so each fragment stays alive across tab switches. tabViews and
 * containers are parallel arrays indexed by tab, and currentTab records the shown index for
 * isCurrentTab. Only a user tap goes through switchTab, which also triggers each fragment's work;
 * the first showTab(0) does not. onCreate also starts the system-message and config loads and the
 * update check, and onDestroy disposes those requests by tag.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.common.ViewIds
import app.util.LogUtil
import app.util.MainDialogManager
import app.util.Prefs
import app.util.ShareHelper
import com.quavetia.welfare.R
import com.quavetia.welfare.app.SysMessageCache
import com.quavetia.welfare.fragment.GameFragment
import com.quavetia.welfare.fragment.HomeFragment
import com.quavetia.welfare.fragment.InviteFragment
import com.quavetia.welfare.fragment.MineFragment
import com.quavetia.welfare.fragment.WelfareFragment
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.widget.SharePopupWindow

/**
 * The tabs, by index: Home 0, Invite 1 (the index InviteFragment asks isCurrentTab about), Welfare 2,
 * Mine 3 and Game 4.
 */
class MainActivity : FragmentActivity() {
    private val tag = MainActivity::class.java.simpleName
    /**
     * Same order as containers and the tab indices: position i in both arrays belongs to tab i.
     */
    private val tabViews = intArrayOf(ViewIds.home_view, ViewIds.invite_view, ViewIds.welfare_view, ViewIds.mine_view, ViewIds.game_view)
    private val containers = intArrayOf(ViewIds.home_fragment, ViewIds.invite_fragment, ViewIds.welfare_fragment, ViewIds.me_fragment, ViewIds.game_fragment)
    /**
     * Held as fields because switchTab and loadSysMessages call into them later. HomeFragment
     * needs no such calls, so it is created inline.
     */
    private val inviteFragment = InviteFragment()
    private val welfareFragment = WelfareFragment()
    private val mineFragment = MineFragment()
    private val gameFragment = GameFragment()
    private var currentTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ShareHelper.init(this)
        // commitNow runs the transaction at once, so every fragment is added before any tab click
        // or request callback can reach it.
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.home_fragment, HomeFragment())
            .replace(ViewIds.invite_fragment, inviteFragment)
            .replace(ViewIds.welfare_fragment, welfareFragment)
            .replace(ViewIds.me_fragment, mineFragment)
            .replace(ViewIds.game_fragment, gameFragment)
            .commitNow()
        // Each click listener captures its own index, which is the tab it switches to.
        tabViews.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { switchTab(index) } }
        showTab(0)
        loadSysMessages()
        loadSystemConfig()
        MainDialogManager.checkUpdate(this)
    }

    fun isCurrentTab(index: Int): Boolean = currentTab == index

    private fun showTab(index: Int) {
        currentTab = index
        // Every other container is set to GONE, so only one fragment's view takes space.
        containers.forEachIndexed { i, id -> findViewById<View>(id).visibility = if (i == index) View.VISIBLE else View.GONE }
        tabViews.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == index }
    }

    // A tab the user picks: its fragment's host hooks run too.
    private fun switchTab(index: Int) {
        showTab(index)
        // The invite animation plays only when the invite tab is picked and is stopped on any
        // other tab pick.
        if (index == 1) inviteFragment.playAnimationIfVisible() else inviteFragment.stopAnimation()
        if (index == 2) welfareFragment.initData()
        if (index == 3) mineFragment.loadUserDetail()
        // GameFragment.start returns after its first call, so later taps on this tab do not
        // reconnect.
        if (index == 4) gameFragment.start()
    }

    fun showSharePopup(isFromInvite: Boolean) {
        val popup = SharePopupWindow(View.inflate(this, R.layout.popup_share, null),
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.setActivity(this)
        // setHideTitle receives whether the share comes from the invite tab.
        popup.setHideTitle(isFromInvite)
        popup.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun loadSysMessages() {
        RequestApi.getSysMsgs({ json ->
            if (json.code == 200) {
                // A missing list becomes empty. SysMessageCache sorts the list newest first on
                // assignment.
                SysMessageCache.instance.messages = json.data ?: ArrayList()
                // The hot point is shown only when the newest message is later than the stored
                // last-read time.
                if (SysMessageCache.instance.hasUnread) mineFragment.showHotPoint()
            }
        }, { LogUtil.error(tag, "sys msg:" + it.message) }, tag)
    }

    private fun loadSystemConfig() {
        RequestApi.getSystemConfig({ json ->
            val config = json.data
            if (json.code == 200 && config != null) {
                // Nulls are stored as empty strings. SettingsActivity reads the exact key
                // "gp_TITLE" and falls back to "GP" when it is empty.
                Prefs.putString("video_url", config.justiceVideo.orEmpty())
                Prefs.putString("gp_url", config.gpUrl.orEmpty())
                Prefs.putString("gp_TITLE", config.gpTitle.orEmpty())
            }
        }, { LogUtil.error(tag, "system config:" + it.message) }, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the requests made with tag: the system messages and the config.
        RequestApi.disDisposables(tag)
    }
}
