/*
 * Drives a rewards screen where five lantern images, three claim controls and several counters
 * show a user's daily snow flower, snow ball and share-money claims. onViewCreated collects the
 * views, and loadSnowTree fills the totals and the claim controls from todayUserInfo. Each click
 * goes through one throttled listener to one of three RequestApi claim calls. A successful claim
 * runs playRewardAnimation, whose end hands off to updateCountByType to add the amount, then to a
 * delayed lantern reset. The enabled state of getBtn, getSnowBallTv and getSnowFlowerTv is the
 * shared state that decides whether the lanterns show. Every request is tagged with the class
 * simple name, and onDestroy passes that tag to RequestApi.disDisposables.
 */
package com.quavetia.welfare.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.common.ViewIds
import app.model.EmptyHolderTwo
import app.util.CommonUtil
import app.util.JsonUtil
import app.util.LogUtil
import app.util.Prefs
import app.util.ToastUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.activity.DividendActivity
import com.quavetia.welfare.activity.EarningsActivity
import com.quavetia.welfare.activity.RuleListActivity
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.SnowTreeModel
import com.quavetia.welfare.widget.CustomText
import com.quavetia.welfare.widget.FrameSequenceAnim
import com.quavetia.welfare.widget.ThrottledClickListener
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class WelfareFragment : Fragment() {

    private val tag = WelfareFragment::class.java.simpleName
    /**
     * Holds the last successful todayUserInfo payload; updateCountByType type 3 adds to its
     * totalShareMoney and creates one if no load has succeeded yet.
     */
    private var snowTreeModel: SnowTreeModel? = null
    /**
     * lanterns and balls are parallel lists of five, filled in onViewCreated; balls[i] is paired
     * with lanterns[i] in resetLanterns and playRewardAnimation, so both lists must keep the same
     * order and size.
     */
    private val lanterns = ArrayList<ImageView>()
    private val balls = ArrayList<ImageView>()
    /**
     * The pattern is day-only, so any two timestamps on the same calendar day in the default time
     * zone format to the same string.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Holds only the RxBus refresh subscription, which onDestroyView clears so events stop once
     * the view is gone.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Matches the clicked view against fresh lookups: all five lanterns and getSnowFlowerTv claim
     * the snow tree prize, getSnowBallTv claims a snow ball, getBtn claims share money, tv1 or
     * yongjinTv opens earnings, and tv2 or fenhongTv opens dividends.
     */
    private val clickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(view: View?) {
            if (view == requireView().findViewById<ImageView>(ViewIds.lantern1)) {
                applySnowTreePrize()
            } else if (view == requireView().findViewById<ImageView>(ViewIds.lantern2)) {
                applySnowTreePrize()
            } else if (view == requireView().findViewById<ImageView>(ViewIds.lantern3)) {
                applySnowTreePrize()
            } else if (view == requireView().findViewById<ImageView>(ViewIds.lantern4)) {
                applySnowTreePrize()
            } else if (view == requireView().findViewById<ImageView>(ViewIds.lantern5)) {
                applySnowTreePrize()
            } else if (view == requireView().findViewById<TextView>(ViewIds.ruleTv)) {
                openRuleList()
            } else if (view == requireView().findViewById<TextView>(ViewIds.getSnowBallTv)) {
                requestXueqiuApply()
            } else if (view == requireView().findViewById<TextView>(ViewIds.getSnowFlowerTv)) {
                applySnowTreePrize()
            } else if (view == requireView().findViewById<Button>(ViewIds.getBtn)) {
                requestShareMoney()
            } else if (view == requireView().findViewById<CustomText>(ViewIds.tv1) || view == requireView().findViewById<TextView>(ViewIds.yongjinTv)) {
                openEarningsActivity()
            } else if (view == requireView().findViewById<CustomText>(ViewIds.tv2) || view == requireView().findViewById<TextView>(ViewIds.fenhongTv)) {
                openDividendActivity()
            }

        }

    }

    /**
     * Today's share-money value from todayUserInfo or shareMoney; at exactly 0.0 refresh events
     * are ignored, and when negative loadUserDetail leaves descTv alone.
     */
    private var todayShareMoney = 0.0

    /**
     * The key is per user; with no user, string concatenation puts "null" where the id goes.
     */
    private val lastApplyFenhongKey: String
        get() = "last_apply_fenghong_time_" + UserSession.instance.user?.id

    /**
     * On code 200 with data, animates the amount toward snowCount as type 1 and disables
     * getSnowFlowerTv when the reply says hasApply. Other codes show the message, and errors are
     * only logged.
     */
    private fun applySnowTreePrize() {
        RequestApi.applySnowTreePrize(Consumer {
            jsonResponse ->
            if (jsonResponse.code == 200) {
                jsonResponse.data?.let {
                    val amount = it.amount
                    val snowCount = requireView().findViewById<TextView>(ViewIds.snowCount)
                    // amount!! throws if the reply carries no amount.
                    playRewardAnimation(amount!!,1,snowCount)
                    requireView().findViewById<TextView>(ViewIds.getSnowFlowerTv).isEnabled = !jsonResponse.data!!.hasApply!!
                    updateLanternsState()
                }
            } else {
                jsonResponse.message?.let {
                    ToastUtil.showShortToast(it)
                }
            }

        },Consumer {
            throwable -> LogUtil.error(tag,"applySnowTreePrize msg:"+throwable.message)
        }, WelfareFragment::class.java.simpleName)
    }

    /**
     * Hides every lantern and ball only when all three claim controls are disabled. It never shows
     * them again; resetLanterns does that.
     */
    private fun updateLanternsState() {
        if (!requireView().findViewById<Button>(ViewIds.getBtn).isEnabled && !requireView().findViewById<TextView>(
                ViewIds.getSnowBallTv
            ).isEnabled && !requireView().findViewById<TextView>(
                ViewIds.getSnowFlowerTv
            ).isEnabled) {
            balls.forEach {
                it.visibility = View.INVISIBLE
            }
            lanterns.forEach {
                it.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * With nothing stored, the default 0 formats as the epoch day and never equals today. A claim
     * stored at 09:00 and checked at 23:00 the same day gives true.
     */
    private fun isShareMoneyClaimedToday(): Boolean {
        val lastApplyTime = Prefs.getLong(lastApplyFenhongKey, 0)
        val lastApplyDay = dateFormat.format(lastApplyTime)
        val current = dateFormat.format(System.currentTimeMillis())

        return current == lastApplyDay
    }

    /**
     * The load overlay stays visible until either the reply or the error consumer hides it.
     */
    private fun requestShareMoney() {
        requireView().findViewById<FrameLayout>(ViewIds.mLoadLayout).visibility = View.VISIBLE
        RequestApi.shareMoney(Consumer {
            jsonResponse ->
            requireView().findViewById<FrameLayout>(ViewIds.mLoadLayout).visibility = View.GONE
            // Stored before the code check, so a refused reply also counts as claimed today for
            // isShareMoneyClaimedToday.
            Prefs.putLong(lastApplyFenhongKey, System.currentTimeMillis())
            // Only 200 goes down the success path; any other code is a refusal.
            if (jsonResponse.code != 200) {
                // message!! throws if a refused reply has no message.
                ToastUtil.showShortToast(jsonResponse.message!!)
            } else {
                jsonResponse.data?.let {
                    playRewardAnimation(it.toDouble(), 3, requireView().findViewById(ViewIds.fenhongTv))
                    // Spends one day of share-money count and persists it; !! throws if there is
                    // no user or the count is null.
                    val shareMoneyCount = UserSession.instance.user?.shareMoneyCount!! - 1
                    UserSession.instance.user?.shareMoneyCount = shareMoneyCount
                    UserSession.instance.saveUser()
                    todayShareMoney = jsonResponse.data?.toDouble() ?: 0.0
                    requireView().findViewById<TextView>(ViewIds.descTv).text = String.format(Locale.getDefault(),"今日分红%s元,分红体验%s",CommonUtil.formatDouble(jsonResponse.data,4),shareMoneyText())
                }
                // getBtn is disabled on any 200 reply, even when data is null.
                val getBtn = requireView().findViewById<Button>(ViewIds.getBtn)
                getBtn.isEnabled = false
                getBtn.text = "今日已领"
                updateLanternsState()
            }

        }, Consumer {
            // Uses view?. so an error that arrives after the view is gone does not throw.
            throwable -> view?.findViewById<FrameLayout>(ViewIds.mLoadLayout)?.visibility = View.GONE
        }, WelfareFragment::class.java.simpleName)
    }

    /**
     * A count of -1 or below reads "长期"; otherwise the count plus "天", so 5 gives "5天". !! throws
     * when there is no user.
     */
    private fun shareMoneyText(): String {
        if (UserSession.instance.user?.shareMoneyCount!! <= -1) {
            return "长期"
        } else {
            return "${UserSession.instance.user?.shareMoneyCount}天"
        }
    }

    private fun openDividendActivity() {
        // Request codes 1 and 2 are the ones onActivityResult answers by reloading loadSnowTree.
        startActivityForResult(Intent(context, DividendActivity::class.java), 2)
    }

    private fun openEarningsActivity() {
        startActivityForResult(Intent(context, EarningsActivity::class.java), 1)
    }

    private fun openRuleList() {
        startActivity(Intent(context, RuleListActivity::class.java))
    }

    /**
     * Undoes playRewardAnimation: restores the lantern alpha faded to 0 and moves each ball back
     * to its lantern's position. Balls stay hidden, and lanterns is indexed by balls' indices, so
     * it must be at least as long.
     */
    private fun resetLanterns() {
        lanterns.forEach {
            it.alpha=1F
            it.visibility = View.VISIBLE
        }

        for (i in balls.indices) {
            balls[i].x = lanterns[i].x
            balls[i].y = lanterns[i].y
            balls[i].requestLayout()
        }
        LogUtil.debug(tag, "resetLantern")
    }

    /**
     * Returns the Disposable that onViewCreated adds to disposables. Each EmptyHolderTwo event
     * reloads the user detail on the main thread unless todayShareMoney is exactly 0.0.
     */
    private fun subscribeRefreshEvent() =
        RxBus.toFlowable(EmptyHolderTwo::class.java).subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(Consumer<EmptyHolderTwo> {

                if (todayShareMoney == 0.0) return@Consumer
                loadUserDetail()
            })

    /**
     * A non-200 reply shows its message and keeps the previous screen state. Success stores the
     * model, fills the totals and sets each claim control from its hasApply flag before
     * re-checking the lanterns. Errors go to TodayUserInfoErrorIgnorer.
     */
    private fun loadSnowTree() {
        RequestApi.todayUserInfo(Consumer { response ->
            LogUtil.debug(tag, "code : " + response!!.code + ", json : " + JsonUtil.toJson(response.data))

            if (response.code != 200) {
                ToastUtil.showShortToast(response.message!!)
                return@Consumer
            }
            snowTreeModel = response.data

            requireView().findViewById<TextView>(ViewIds.yongjinTv).text =
                CommonUtil.formatDouble(response.data?.totalXueqiuCount, 4)

            requireView().findViewById<TextView>(ViewIds.fenhongTv).text =
                CommonUtil.formatDouble(response.data?.totalShareMoney, 4)

            requireView().findViewById<Button>(ViewIds.getBtn).apply {
                // !! throws if data or the flag is null; a disabled button also gets its
                // claimed-today text.
                isEnabled = !response.data?.hasApplyShareMoney!!
                if (!isEnabled) text = "今日已领"
            }

            requireView().findViewById<TextView>(ViewIds.getSnowBallTv).apply {
                isEnabled = !response.data?.hasApplyXueqiu!!
            }

            requireView().findViewById<TextView>(ViewIds.getSnowFlowerTv).apply {
                isEnabled = !response.data?.hasApplyXuehua!!
            }

            // Set before updateLanternsState and the descTv check, which both rely on the fresh
            // reply.
            todayShareMoney = response.data?.todayShareMoney ?: 0.0
            updateLanternsState()

            // descTv is only rewritten for a non-negative amount, so a negative one keeps the old
            // text.
            if (response.data?.todayShareMoney!! >= 0.0) {
                requireView().findViewById<TextView>(ViewIds.descTv)
                    .apply {
                        text = String.format(
                            Locale.getDefault(),
                            "今日分红%s元,分红体验%s",
                            CommonUtil.formatDouble(response.data?.todayShareMoney, 4),
                            shareMoneyText()
                        )
                    }
            }
        }, TodayUserInfoErrorIgnorer, WelfareFragment::class.java.simpleName)
    }

    /**
     * Replaces UserSession's user with the reply and refreshes both counters. A non-200 code or
     * null data changes nothing, and errors go to UserDetailErrorIgnorer.
     */
    private fun loadUserDetail() {

        RequestApi.userDetail(Consumer { response ->

            if (response!!.code != 200) return@Consumer

            response.data?.let {
                UserSession.instance.user = response.data
                requireView().findViewById<TextView>(ViewIds.snowCount).text = CommonUtil.formatDouble( UserSession.instance.user?.xuehuaCount,4)
                requireView().findViewById<TextView>(ViewIds.snowBallCount).text = CommonUtil.formatDouble( UserSession.instance.user?.xueqiuCount,4)

                // Reads the field set by the last snow tree or share-money reply, not this reply.
                if (todayShareMoney >= 0) {
                    requireView().findViewById<TextView>(ViewIds.descTv)
                        .apply {
                            text = String.format(
                                Locale.getDefault(),
                                "今日分红%s元,分红体验%s",
                                CommonUtil.formatDouble(todayShareMoney, 4),
                                shareMoneyText()
                            )
                        }
                }
            }
        }, UserDetailErrorIgnorer, WelfareFragment::class.java.simpleName)
    }

    /**
     * The snow ball counterpart of applySnowTreePrize: type 2 animates toward snowBallCount and
     * disables getSnowBallTv when hasApply. Errors go to XueqiuApplyErrorIgnorer.
     */
    private fun requestXueqiuApply() {
        RequestApi.xueqiuApply(Consumer {
            jsonResponse ->
            if (jsonResponse.code == 200) {
                // !! throws if data or amount is missing.
                val amount = jsonResponse.data?.amount!!
                val snowBall = requireView().findViewById<TextView>(ViewIds.snowBallCount)
                playRewardAnimation(amount,2,snowBall)

                requireView().findViewById<TextView>(ViewIds.getSnowBallTv).isEnabled = !jsonResponse.data!!.hasApply!!
                updateLanternsState()
            } else {
                ToastUtil.showShortToast(jsonResponse.message!!)
            }
        }, XueqiuApplyErrorIgnorer, WelfareFragment::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestApi.disDisposables(WelfareFragment::class.java.simpleName)
        view?.findViewById<FrameSequenceAnim>(ViewIds.frame)?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onPause() {
        super.onPause()
        // requireView throws if this runs without a view.
        requireView().findViewById<FrameSequenceAnim>(ViewIds.frame).stopAnim()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the snow flower count from UserSession so a value changed while paused shows on
        // return.
        requireView().findViewById<TextView>(ViewIds.snowCount).text = CommonUtil.formatDouble( UserSession.instance.user?.xuehuaCount,4)
    }

    /**
     * Both loads are asynchronous, so their replies may arrive in either order. The frame
     * animation starts only when handleUnauthorized returns false.
     */
    fun initData() {
        loadUserDetail()
        loadSnowTree()

        // Net effect: the per-user rule_tip_showed flag is true after the first call, and later
        // calls write nothing.
        if (!Prefs.getBoolean(String.format(Locale.getDefault(),"%d_%s",UserSession.instance.userId!!,"rule_tip_showed"), false)!!) {
            Prefs.putBoolean(String.format(Locale.getDefault(),"%d_%s",UserSession.instance.userId!!,"rule_tip_showed"),true)
        }

        if (!CommonUtil.handleUnauthorized()){
            requireView().findViewById<FrameSequenceAnim>(ViewIds.frame).startAnim()
        }

    }

   /**
    * Starts the frame animation with no authorization check.
    */
   fun startFrameAnimation(){
        requireView().findViewById<FrameSequenceAnim>(ViewIds.frame).startAnim()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Releases the frame animation and then hides it, using view?. since low memory can arrive
        // without a view.
        view?.findViewById<FrameSequenceAnim>(ViewIds.frame)?.release()
        view?.findViewById<FrameSequenceAnim>(ViewIds.frame)?.visibility = View.GONE
    }


    /**
     * For fenhongTv the target comes from its global visible rect: centred horizontally minus half
     * the first ball's width, and just below its bottom. With rect left 100, right 300 and a ball
     * 40 wide, toX is 200 - 20 = 180. Any other view's own x and y are used.
     */
    private fun playRewardAnimation(amount: Double, type: Int, view: View) {
        val toX: Float
        val toY: Float
        if (view == requireView().findViewById<View>(ViewIds.fenhongTv)) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            LogUtil.debug(tag," x : "+view.x+", y : "+view.y)
            LogUtil.debug(tag," x : "+rect.top+", y : "+rect.left)

            toX = rect.centerX().toFloat()-(balls[0].width /2)
            toY = rect.top.toFloat()+view.height
        } else {
            toX = view.x
            toY = view.y
        }
        // Uses Double's own string form, so 0.5 shows "+0.5".
        requireView().findViewById<TextView>(ViewIds.cashTv).text = "+$amount"


        balls.forEach {
            // Type 1 uses the snow flower image, 2 the snow ball, and any other value the
            // share-money icon.
            it.setImageResource(if (type==1) R.mipmap.snow_flower else if (type == 2) R.mipmap.snow_ball else R.mipmap.fenhong_icon)
        }

        val animatorSet = AnimatorSet()


        // For each index, the lantern fades out after i*200 ms over 150 ms, then the ball fades in
        // over 150 ms, then moves in X and Y for 300 ms. The last index, 4, starts at 800 ms and
        // finishes at 1400 ms.
        for (i in lanterns.indices) {
            val dismiss = ObjectAnimator.ofFloat(lanterns[i], View.ALPHA, 1f, 0f).setDuration(150)
            dismiss.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The ball is set to alpha 0 before it is made visible, so it cannot flash at
                    // full opacity before its fade-in starts.
                    balls[i].alpha=0f
                    balls[i].visibility = View.VISIBLE
                }

            })
            val objectAnimAlpha = ObjectAnimator.ofFloat(balls[i], View.ALPHA, 0f, 1f).setDuration(150)
            val animatorY = ObjectAnimator.ofFloat(balls[i], View.Y, balls[i].y, toY).setDuration(300)
            val animatorX = ObjectAnimator.ofFloat(balls[i], View.X, balls[i].x, toX).setDuration(300)
            animatorSet.play(animatorY).after(objectAnimAlpha)
            animatorSet.play(objectAnimAlpha).after(dismiss)
            animatorSet.play(dismiss).after(i * 200.toLong())

            // Ties X to Y, so both moves start together after the ball's fade-in.
            animatorSet.playTogether(animatorY,animatorX)
        }

        animatorSet.addListener(object : AnimatorListenerAdapter() {


            // Hides the balls and then updates counts; this runs only once the whole set ends,
            // including the cashTv fade.
            override fun onAnimationEnd(animation: Animator) {
                balls.forEach {
                    it.visibility = View.GONE
                }
                refreshCountAndLanterns(type,amount)
            }
        })

        // Fades cashTv in and out over 2200 ms in parallel; being longer than the 1400 ms lantern
        // chain, it decides when the set ends.
        val objectAnimAlpha = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(ViewIds.cashTv), View.ALPHA, 0f,1f,0f).setDuration(2200)
        animatorSet.play(objectAnimAlpha)
        animatorSet.start()
    }

    /**
     * Counts are updated first, which hides the lanterns for types 1 and 2. Half a second later
     * they return if any claim is still open.
     */
    private fun refreshCountAndLanterns(type: Int, amount: Double) {
        updateCountByType(type,amount)

        LogUtil.debug(tag, "resetLantern")
        // After 500 ms the lanterns come back if any claim control is still enabled, the reverse
        // of the check in updateLanternsState; not once the view is gone.
        GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            // Returns early when the view is gone by then.
            val root = view ?: return@launch
            if (root.findViewById<Button>(ViewIds.getBtn).isEnabled){
                resetLanterns()
            }else if (root.findViewById<TextView>(ViewIds.getSnowBallTv).isEnabled){
                resetLanterns()
            }else if (root.findViewById<TextView>(ViewIds.getSnowFlowerTv).isEnabled){
                resetLanterns()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == 1 || requestCode == 2) {
            LogUtil.debug(tag,"onActivityResult")
            loadSnowTree()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welfare, container, false)
    }

    /**
     * Clears both lists first, so a recreated view does not append to stale entries. It fills the
     * counters from the session, starts the snow tree load and wires every click and the refresh
     * subscription.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lanterns.clear()
        balls.clear()
        lanterns.add(view.findViewById(ViewIds.lantern1))
        lanterns.add(view.findViewById(ViewIds.lantern2))
        lanterns.add(view.findViewById(ViewIds.lantern3))
        lanterns.add(view.findViewById(ViewIds.lantern4))
        lanterns.add(view.findViewById(ViewIds.lantern5))
        balls.add(view.findViewById(ViewIds.ball1))
        balls.add(view.findViewById(ViewIds.ball2))
        balls.add(view.findViewById(ViewIds.ball3))
        balls.add(view.findViewById(ViewIds.ball4))
        balls.add(view.findViewById(ViewIds.ball5))

        view.findViewById<TextView>(ViewIds.snowCount).text = CommonUtil.formatDouble( UserSession.instance.user?.xuehuaCount,4)
        view.findViewById<TextView>(ViewIds.snowBallCount).text = CommonUtil.formatDouble( UserSession.instance.user?.xueqiuCount,4)

        loadSnowTree()

        lanterns.forEach { it.setOnClickListener(clickListener) }
        view.findViewById<TextView>(ViewIds.ruleTv).setOnClickListener(clickListener)

        view.findViewById<Button>(ViewIds.getBtn).setOnClickListener(clickListener)
        view.findViewById<TextView>(ViewIds.getSnowFlowerTv).setOnClickListener(clickListener)
        view.findViewById<TextView>(ViewIds.getSnowBallTv).setOnClickListener(clickListener)
        view.findViewById<CustomText>(ViewIds.tv1).setOnClickListener(clickListener)
        view.findViewById<CustomText>(ViewIds.tv2).setOnClickListener(clickListener)
        view.findViewById<TextView>(ViewIds.yongjinTv).setOnClickListener(clickListener)
        view.findViewById<TextView>(ViewIds.fenhongTv).setOnClickListener(clickListener)

        disposables.add(subscribeRefreshEvent())

        // A later loadSnowTree reply sets getBtn from hasApplyShareMoney, so this local check only
        // holds until that reply arrives.
        if (isShareMoneyClaimedToday()) {
            view.findViewById<Button>(ViewIds.getBtn).isEnabled = false
        }


    }

    /**
     * @param type Int 1 雪花 2雪球 3分红
     * @param amount Double
     */
    private fun updateCountByType(type: Int, amount: Double) {
        // Types 1 and 2 add the amount to the user's count, or set it when null, save the user,
        // refresh the label and hide lanterns and balls. Type 3 only adds to snowTreeModel in
        // memory and refreshes fenhongTv.
        when (type) {
            1 -> {
                UserSession.instance.user?.let {
                    if (it.xuehuaCount == null) {
                        UserSession.instance.user?.xuehuaCount = amount
                    } else {
                        // Goes through CommonUtil.addDoubles rather than plain addition; 1.5 plus
                        // 0.25 stores 1.75.
                        UserSession.instance.user?.xuehuaCount = CommonUtil.addDoubles(it.xuehuaCount,amount)
                    }

                } ?: run {
                    UserSession.instance.user?.xuehuaCount = amount
                }
                // Persists the new snow flower count through UserSession.saveUser.
                UserSession.instance.saveUser()
                view?.findViewById<TextView>(ViewIds.snowCount)?.let {
                    it.text = CommonUtil.formatDouble( UserSession.instance.user?.xuehuaCount,4)
                }

                // Hidden here, the lanterns can come back through the delayed check in
                // refreshCountAndLanterns.
                lanterns.forEach { lantern->
                    lantern.visibility = View.GONE
                }
                balls.forEach {ball->
                    ball.visibility = View.GONE
                }
            }
            2 -> {
                UserSession.instance.user?.let {
                    if (it.xueqiuCount == null) {
                        UserSession.instance.user?.xueqiuCount = amount
                    } else {
                        UserSession.instance.user?.xueqiuCount = CommonUtil.addDoubles(it.xueqiuCount,amount)
                    }

                } ?: run {
                    UserSession.instance.user?.xueqiuCount = amount
                }

                UserSession.instance.saveUser()

                view?.findViewById<TextView>(ViewIds.snowBallCount)?.let {
                    it.text = CommonUtil.formatDouble( UserSession.instance.user?.xueqiuCount,4)
                }

                lanterns.forEach { lantern->
                    lantern.visibility = View.GONE
                }
                balls.forEach {ball->
                    ball.visibility = View.GONE
                }
            }
            3 -> {
                // With no loaded model, a new SnowTreeModel starts its total at the claimed
                // amount.
                snowTreeModel?.let {model->
                    model.totalShareMoney = CommonUtil.addDoubles(model.totalShareMoney,amount)
                } ?: run {
                    snowTreeModel = SnowTreeModel()
                    snowTreeModel!!.totalShareMoney = amount
                }
                view?.findViewById<TextView>(ViewIds.fenhongTv)
                    ?.apply {
                        // The label shows the updated in-memory total; nothing here saves it.
                        text = CommonUtil.formatDouble(snowTreeModel?.totalShareMoney,4)
                    }

            }
        }

    }
}
