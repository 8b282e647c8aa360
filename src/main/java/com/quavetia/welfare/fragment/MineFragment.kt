/*
 * Shows the signed-in user's profile page, with balances, number, nickname and avatar read from
 * UserSession, and a set of entry views that each start another activity. onViewCreated fills the
 * views once from the cached session and binds a single throttled click listener to the entry
 * views. onResume then asks RequestApi for fresh user details; a 200 response replaces
 * UserSession.user and redraws the two balances. Requests are tagged with the class's simple name
 * so onDestroy can dispose of them together, and coming back from the user info screen with
 * request code 1 redraws the nickname and avatar.
 */
package com.quavetia.welfare.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.util.CommonUtil
import app.util.ImageLoader
import app.util.LogUtil

import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.activity.CustomerActivity
import com.quavetia.welfare.activity.ExchangeActivity
import com.quavetia.welfare.activity.FriendActivity
import com.quavetia.welfare.activity.RechargeActivity
import com.quavetia.welfare.activity.SchoolActivity
import com.quavetia.welfare.activity.SettingsActivity
import com.quavetia.welfare.activity.ShareMoneyV2Activity
import com.quavetia.welfare.activity.SnowBallActivity
import com.quavetia.welfare.activity.SysMsgActivity
import com.quavetia.welfare.activity.UserInfoActivity
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.User
import com.quavetia.welfare.network.response.OkJson
import com.quavetia.welfare.widget.ThrottledClickListener

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : Fragment() {
    // Starts as a plain circle crop; onViewCreated reassigns it to a copy that also has the snow
    // icon as placeholder and error image, and every avatar load reads this field.
    private var circleCrop: RequestOptions = RequestOptions.circleCropTransform()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Placeholder and error image for the avatar
        circleCrop = circleCrop.error(R.mipmap.snow_icon).placeholder(R.mipmap.snow_icon)
        // Called after circleCrop is reassigned, so even the first avatar load gets the
        // placeholder and error image.
        refreshUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription registered under this class's simple name, which is the same
        // tag loadUserDetail passes to RequestApi.userDetail.
        RequestApi.disDisposables(this::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the balances are fetched again each time an activity started
        // from this page closes.
        loadUserDetail()
    }

    // A single listener serves all entry views and picks the target by comparing the clicked view
    // with the synthetic view references; nickName, avatarIv and snowNum all open the same user
    // info screen.
    private val clickListener: ThrottledClickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(view: View?) {
            if (view == schoolView) {
                openSchool()
            } else if (view == nickName) {
                openUserInfo()
            } else if (view == avatarIv) {
                openUserInfo()
            } else if (view == snowNum) {
                openUserInfo()
            } else if (view == exChangeView) {
                openExchange()
            } else if (view == customView) {
                openCustomer()
            } else if (view == friendView) {
                openFriends()
            } else if (view == settingsView) {
                openSettings()
            } else if (view == cashLayout) {
                openRecharge()
            } else if (view == snowBallLayout) {
                openSnowBall()
            } else if (view == optionIv) {
                openSysMsg()
            } else if (view == shareMoneyView) {
                openShareMoney()
            }
        }
    }

    private fun openCustomer() {
        startActivity(Intent(activity, CustomerActivity::class.java))
    }

    private fun openExchange() {
        startActivity(Intent(activity, ExchangeActivity::class.java))
    }

    private fun openFriends() {
        startActivity(
            Intent(
                activity,
                FriendActivity::class.java
            )
        )
    }

    private fun openSysMsg() {
        startActivity(
            Intent(
                activity,
                SysMsgActivity::class.java
            )
        )
        // Hides the unread marker once the message screen is started; showHotPoint is how it
        // becomes visible again.
        hotPointIv.visibility = View.GONE
    }

    private fun openSchool() {
        startActivity(Intent(activity, SchoolActivity::class.java))
    }

    private fun openSettings() {
        startActivity(
            Intent(
                activity,
                SettingsActivity::class.java
            )
        )
    }

    private fun openShareMoney() {
        startActivity(Intent(activity, ShareMoneyV2Activity::class.java))
    }

    private fun openSnowBall() {
        startActivity(
            Intent(
                activity,
                SnowBallActivity::class.java
            )
        )
    }

    private fun openRecharge() {
        startActivity(Intent(activity, RechargeActivity::class.java))
    }

    private fun openUserInfo() {
        val intent = Intent(activity, UserInfoActivity::class.java)
        intent.putExtra("extra_is_user", true)
        // Request code 1 is the value onActivityResult checks before it redraws the nickname and
        // avatar.
        startActivityForResult(intent, 1)
    }

    // Public entry point for other code to show the unread marker; it reads the synthetic view, so
    // the fragment's view must exist when it is called.
    fun showHotPoint() {
        hotPointIv.visibility = View.VISIBLE
    }

    fun loadUserDetail() {
        val onNext: Consumer<OkJson<User>> =
            Consumer<OkJson<User>> { json: OkJson<User> ->
                val code: Int? = json.code
                // A missing code or any code other than 200 drops the response and leaves both the
                // session and the displayed balances unchanged.
                if (code == null || code != 200) {
                    return@Consumer
                }
                val user: User? = json.data
                if (user != null) {
                    run {
                        // Replaces the shared session user before formatting, so the balances are
                        // read back from UserSession; the nickname, number and avatar are not
                        // redrawn here.
                        UserSession.user = user
                        snowBallNum.text =
                            CommonUtil.formatDouble(UserSession.user?.xueqiuCount)
                        cashNum.text =
                            CommonUtil.formatDouble(UserSession.user?.xuehuaCount)
                    }
                }
            }
        // The error consumer is empty, so after a failed request the balances already on screen
        // stay as they were.
        RequestApi.userDetail(onNext, Consumer<Throwable> { }, this::class.java.simpleName)
    }

    private fun refreshUserInfo() {
        snowBallNum.text =
            CommonUtil.formatDouble(UserSession.user?.xueqiuCount)
        cashNum.text = CommonUtil.formatDouble(UserSession.user?.xuehuaCount)
        // Fills the number into the snow_num string resource and parses the result as HTML, so any
        // markup in that resource is rendered as styled text.
        snowNum.text = Html.fromHtml(getString(R.string.snow_num, UserSession.user?.number))
        nickName.text = UserSession.userName
        // If the avatar is null or empty, the bundled snow icon is loaded instead, with the same
        // circle-crop options.
        if (!TextUtils.isEmpty(UserSession.avatar)) {
            ImageLoader.loadImageWithOptions(
                App.instance!!,
                UserSession.avatar!!,
                circleCrop,
                avatarIv
            )
        } else {
            ImageLoader.loadResourceWithOptions(
                App.instance!!,
                R.mipmap.snow_icon,
                circleCrop,
                avatarIv
            )
        }
        LogUtil.debug(TAG, "url:" + UserSession.avatar)
        // Listeners are bound here, and this method is only called from onViewCreated, so each new
        // view gets them once.
        shareMoneyView.setOnClickListener(clickListener)
        schoolView.setOnClickListener(clickListener)
        exChangeView.setOnClickListener(clickListener)
        customView.setOnClickListener(clickListener)
        friendView.setOnClickListener(clickListener)
        settingsView.setOnClickListener(clickListener)
        avatarIv.setOnClickListener(clickListener)
        nickName.setOnClickListener(clickListener)
        snowNum.setOnClickListener(clickListener)
        cashLayout.setOnClickListener(clickListener)
        snowBallLayout.setOnClickListener(clickListener)
        optionIv.setOnClickListener(clickListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so the redraw happens even when the user info screen is
        // closed without changes; unlike refreshUserInfo, an empty avatar leaves the current image
        // in place.
        if (requestCode == 1) {
            nickName.text = UserSession.userName
            if (!TextUtils.isEmpty(UserSession.avatar)) {
                ImageLoader.loadImageWithOptions(
                    App.instance!!,
                    UserSession.avatar!!,
                    circleCrop,
                    avatarIv
                )
            }
        }
    }

    companion object {
        private const val TAG = "MineFragment"
    }
}
