/*
 * Ties the game tab to WebServiceHelper. After start() registers this fragment as the listener,
 * the socket's Messages arrive in handle, which routes each what code to a view update. Bets and
 * cancellations go through RequestApi and are remembered locally in myBets for round betGameId;
 * showGame clears them when a new round id arrives. The live state comes from the socket or the
 * game info's liveUrl. Every request uses TAG, and onDestroy disposes them and, only if start ran,
 * ends the socket session and the background music.
 */
package com.quavetia.welfare.fragment

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import app.game.dialog.FailedDialog
import app.game.dialog.GameActivityDialog
import app.game.dialog.GameRecordDialog
import app.game.dialog.GameRuleDialog
import app.game.dialog.GameSettingsDialog
import app.game.dialog.GameSuccessDialog
import app.game.dialog.GameTipDialog
import app.game.dialog.PrizeDialog
import app.game.dialog.VideoDialog
import app.model.FloatValue
import app.util.CommonUtil
import app.util.ImageLoader
import app.util.LogUtil
import app.util.SoundManager
import app.util.ToastUtil
import app.welfare.adapter.BarrageAdapter

import com.quavetia.welfare.R
import com.quavetia.welfare.app.MessageCallback
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.app.WebServiceHelper
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.BarrageModel
import com.quavetia.welfare.network.model.BetPercentModel
import com.quavetia.welfare.network.model.GameConfigModel
import com.quavetia.welfare.network.model.GameMessageModel
import com.quavetia.welfare.network.model.GameModel
import com.quavetia.welfare.network.model.LiveModel
import com.quavetia.welfare.network.model.LiveStatus
import com.quavetia.welfare.network.params.BetParam
import com.quavetia.welfare.network.response.BetResultReponse
import com.quavetia.welfare.network.response.GameInfoResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_game.*

/**
 * The game tab: the rounds the socket sends (phase, countdown, bet shares, barrage, my result), bets
 * on apple (red), orange (yellow) or watermelon (green) and taking them back, the game's info (recent
 * draws, a pause), the live picture, and the record, activity and settings dialogs. MainActivity
 * calls start() when the tab is picked.
 */
class GameFragment : Fragment(), MessageCallback {
    private val TAG = GameFragment::class.java.simpleName
    // Guards start, so the socket, sounds and loads are set up only once. onDestroy tears them
    // down only when this is set.
    private var started = false
    // Null until the config request succeeds, and bets are refused while it is null.
    private var config: GameConfigModel? = null
    // My stakes on each colour in the round betGameId
    private val myBets = HashMap<String, Int>()
    // The round that the stakes in myBets belong to. It is set on each accepted bet and used by
    // cancelBet.
    private var betGameId: Int? = null
    private val barrages = ArrayList<BarrageModel>()
    // The RxBus subscription made in onViewCreated and disposed in onDestroy.
    private var prizeEvents: Disposable? = null
    private var live: LiveModel? = null
    // The URL currently handed to videoView, or null. showLive compares against it so it does not
    // restart playback.
    private var playing: String? = null
    // Maps a draw result's colour code to its ball image. showInfo skips results with any other
    // type.
    private val balls = mapOf("red" to R.mipmap.red_ball, "yellow" to R.mipmap.yellow_ball, "green" to R.mipmap.green_ball)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageRecycler.layoutManager = LinearLayoutManager(context)
        messageRecycler.adapter = BarrageAdapter(barrages)
        appleLayout.setOnClickListener { bet("red") }
        orangeLayout.setOnClickListener { bet("yellow") }
        xiguaLayout.setOnClickListener { bet("green") }
        bettingLayout.setOnClickListener { confirmCancelBet() }
        recordIv.setOnClickListener { showRecord() }
        activityIv.setOnClickListener { showTasks() }
        settingsIv.setOnClickListener { showSettings() }
        // Shows the cached session balance before any request returns.
        showBalance()
        // GameActivityDialog posts the prize of a claimed task.
        prizeEvents = RxBus.toFlowable(FloatValue::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                SoundManager.playReward()
                showBalance()
                val dialog = PrizeDialog(requireContext())
                // A null prize value is shown as 0.
                dialog.showPrize(it.getValue() ?: 0f)
                dialog.show()
            }
    }

    /** The first time: takes the socket's messages, connects, loads the game's config and info and my balance. */
    fun start() {
        if (started) return
        started = true
        WebServiceHelper.setListener(this)
        // The listener is registered before connect, so handle is already in place when the
        // connection starts sending.
        WebServiceHelper.connect()
        SoundManager.loadSounds()
        SoundManager.playBgMusic()
        // The config is stored only on a 200 reply, so a failure leaves betting refused.
        RequestApi.getGameConfig(Consumer { if (it.code == 200) config = it.data },
            Consumer { LogUtil.error(TAG, "config:" + it.message) }, TAG)
        RequestApi.getGameInfo(Consumer { if (it.code == 200) it.data?.let { info -> showInfo(info) } },
            Consumer { LogUtil.error(TAG, "info:" + it.message) }, TAG)
        loadBalance()
    }

    // The suppression is for what 5, which casts obj to a List of BarrageModel.
    @Suppress("UNCHECKED_CAST")
    override fun handle(message: Message) {
        // The codes are: 0 a round, 1 the live state (possibly null), 2 my result, 3 one chat
        // message, 4 the bet shares, 5 a batch of barrage entries, 6 the countdown text. Any other
        // code is ignored.
        when (message.what) {
            0 -> showGame(message.obj as GameModel)
            1 -> {
                // A null obj clears the live state, and showLive then hides the picture.
                live = message.obj as LiveModel?
                showLive()
            }
            2 -> showResult(message.obj as BetResultReponse)
            3 -> (message.obj as GameMessageModel).let { m ->
                addBarrages(listOf(BarrageModel().apply {
                    userName = m.userName
                    userNumber = m.userNumber?.toString()
                    userAvatar = m.userAvatar
                    content = m.content
                }))
            }
            4 -> showShares(message.obj as BetPercentModel)
            5 -> addBarrages(message.obj as List<BarrageModel>)
            6 -> countDownTime.text = message.obj.toString()
        }
    }

    private fun showGame(game: GameModel) {
        // An unknown or null status is shown as the waiting phase.
        val phase = when (game.status) {
            "bet" -> R.string.game_phase_bet
            "open" -> R.string.game_phase_open
            "reset" -> R.string.game_phase_reset
            else -> R.string.game_phase_wait
        }
        gameTitle.text = getString(R.string.game_round, game.id, getString(phase))
        countDownTime.visibility = if (game.status == "bet") View.VISIBLE else View.INVISIBLE
        // The pause notice is hidden once betting opens. Nothing here shows it again.
        if (game.status == "bet") clockTv.visibility = View.GONE
        // For example, stakes placed in round 12 stay shown through round 12's later phases and
        // are cleared when round 13 arrives.
        if (game.id != betGameId) myBets.clear()
        showMyBets()
    }

    private fun showMyBets() {
        appleBetCount.text = (myBets["red"] ?: 0).toString()
        orangeBetCount.text = (myBets["yellow"] ?: 0).toString()
        xiguaBetCount.text = (myBets["green"] ?: 0).toString()
        // Cancelling is offered only when there are stakes and WebServiceHelper's current round is
        // still taking bets.
        val canCancel = myBets.isNotEmpty() && WebServiceHelper.getGameModel()?.status == "bet"
        bettingLayout.visibility = if (canCancel) View.VISIBLE else View.GONE
    }

    // Each tap stakes the config's minimum on the colour, while the round takes bets.
    private fun bet(type: String) {
        SoundManager.playClick()
        val game = WebServiceHelper.getGameModel()
        // With minXueqiuLimit 10, three accepted taps on red show 30 in appleBetCount.
        val count = config?.minXueqiuLimit
        if (game?.status != "bet" || count == null) {
            ToastUtil.showShortToastRes(R.string.game_not_betting)
            return
        }
        val param = BetParam().apply {
            this.type = type
            this.count = count
            gameId = game.id.toString()
            userId = UserSession.userId.toString()
        }
        RequestApi.bet(mutableListOf(param), game.id.toString(), Consumer {
            if (it.code == 200) {
                // betGameId and myBets change only after the server accepts the bet, so a rejected
                // bet leaves the shown counts as they were.
                betGameId = game.id
                myBets[type] = (myBets[type] ?: 0) + count
                showMyBets()
                loadBalance()
            } else {
                ToastUtil.showShortToast(it.message!!)
            }
        }, Consumer { LogUtil.error(TAG, "bet:" + it.message) }, TAG)
    }

    private fun confirmCancelBet() {
        val dialog = GameTipDialog(requireContext())
        dialog.setContentText(R.string.game_cancel_bet)
        dialog.setSureListener(DialogInterface.OnClickListener { d, _ ->
            d.dismiss()
            cancelBet()
        })
        dialog.setCancelListener(DialogInterface.OnClickListener { d, _ -> d.dismiss() })
        dialog.show()
    }

    private fun cancelBet() {
        // With no recorded round, nothing is sent.
        RequestApi.cancelBet(betGameId ?: return, Consumer {
            if (it.code == 200) {
                // On success, all of the round's stakes are dropped locally.
                myBets.clear()
                showMyBets()
                loadBalance()
            } else {
                ToastUtil.showShortToast(it.message!!)
            }
        }, Consumer { LogUtil.error(TAG, "cancel bet:" + it.message) }, TAG)
    }

    // The recent draws, newest first, as balls of their colour; a pause's notice in place of the
    // countdown; the shares; the live address, unless the socket has told the live state already.
    private fun showInfo(info: GameInfoResponse) {
        // The row of results is rebuilt from scratch on each info load.
        resultLayout.removeAllViews()
        // Each ball is 16dp with a right margin of a quarter of that. At density 2 this is 32px
        // balls with 8px gaps.
        val size = CommonUtil.dpToPx(requireContext(), 16f)
        info.resultList?.forEach { result ->
            val ball = balls[result.type] ?: return@forEach
            resultLayout.addView(ImageView(context).apply { setImageResource(ball) },
                LinearLayout.LayoutParams(size, size).apply { rightMargin = size / 4 })
        }
        if (info.gamePause == true) {
            countDownTime.visibility = View.INVISIBLE
            clockTv.text = getString(R.string.game_pause, info.gamePauseMessage, CommonUtil.formatMonthDayTime(info.nextGameStartTime ?: 0))
            clockTv.visibility = View.VISIBLE
        }
        // Copies the info's percentages into the same model the socket's what 4 uses, so one
        // method draws both.
        showShares(BetPercentModel().apply {
            red = info.redPercent
            yellow = info.yellowPercent
            green = info.greenPercent
        })
        // A live state from the socket takes precedence. The info's URL only fills in when none
        // has arrived, and it is treated as a stream in progress.
        if (live == null && !info.liveUrl.isNullOrEmpty()) {
            live = LiveModel().apply {
                status = LiveStatus.LIVING
                pullUrl = info.liveUrl
            }
            showLive()
        }
    }

    // While the live switch is on, a LIVING stream plays and a CTREATED one shows its title (and
    // cover) without playing; STOPED, or the switch off, hides the picture.
    private fun showLive() {
        val model = live
        // With the live switch off, the status is treated as null and everything is hidden. The
        // settings dialog's click calls showLive again to apply a change to the switch.
        val status = if (SoundManager.isLiveEnabled()) model?.status else null
        val shown = status == LiveStatus.LIVING || status == LiveStatus.CTREATED
        titleTv.text = model?.title
        titleTv.visibility = if (shown && !model?.title.isNullOrEmpty()) View.VISIBLE else View.GONE
        val cover = if (status == LiveStatus.CTREATED) model?.imageUrl else null
        if (!cover.isNullOrEmpty()) ImageLoader.loadImageByUrl(cover, draweeView)
        draweeView.visibility = if (cover.isNullOrEmpty()) View.GONE else View.VISIBLE
        // An empty pull URL counts as no URL.
        val url = (if (status == LiveStatus.LIVING) model?.pullUrl else null)?.takeIf { it.isNotEmpty() }
        videoView.visibility = if (url == null) View.GONE else View.VISIBLE
        // A repeated call with the same URL, such as a repeated live message, leaves playback
        // running instead of restarting it.
        if (url == playing) return
        playing = url
        if (url == null) {
            videoView.stopPlayback()
        } else {
            videoView.setVideoURI(Uri.parse(url))
            videoView.start()
        }
    }

    private fun showShares(shares: BetPercentModel) {
        showShare(redProgress, redProgressTv, shares.red)
        showShare(yellowProgress, yellowProgressTv, shares.yellow)
        showShare(greenProgress, greenProgressTv, shares.green)
    }

    private fun showShare(bar: ProgressBar, text: TextView, share: Float?) {
        // Shares are fractions, so 0.375 rounds to 38 and a null share to 0.
        val percent = Math.round((share ?: 0f) * 100)
        bar.progress = percent
        text.text = "$percent%"
    }

    private fun addBarrages(list: List<BarrageModel>) {
        barrages.addAll(list)
        messageRecycler.adapter?.notifyDataSetChanged()
        // Keeps the newest entry in view.
        messageRecycler.scrollToPosition(barrages.size - 1)
    }

    // My result at the open: a win (or a grand slam, "manguan") shows the success dialog, else the
    // failed one.
    private fun showResult(result: BetResultReponse) {
        if (result.resultType == "win" || result.resultType == "manguan") {
            SoundManager.playWin()
            val dialog = GameSuccessDialog(requireContext())
            dialog.bindResult(result)
            dialog.show()
        } else {
            SoundManager.playFail()
            val dialog = FailedDialog(requireContext())
            dialog.showResult(result)
            dialog.show()
        }
        // The balance reloads after either outcome.
        loadBalance()
    }

    private fun loadBalance() {
        RequestApi.userDetail(Consumer {
            if (it.code == 200 && it.data != null) {
                // Also updates the shared session user, so other screens see the new balance.
                UserSession.user = it.data
                showBalance()
            }
        }, Consumer { LogUtil.error(TAG, "user:" + it.message) }, TAG)
    }

    private fun showBalance() {
        // A null user or count shows as 0 through formatDouble.
        balanceLayout.text = getString(R.string.game_balance, CommonUtil.formatDouble(UserSession.user?.xueqiuCount))
    }

    private fun showRecord() {
        SoundManager.playClick()
        RequestApi.gameResultList(Consumer {
            val response = it.data
            // A failure or an empty body shows the server message, so that message must be
            // non-null there.
            if (it.code != 200 || response == null) {
                ToastUtil.showShortToast(it.message!!)
                return@Consumer
            }
            val dialog = GameRecordDialog(requireContext())
            dialog.setResponse(response)
            dialog.show()
        }, Consumer { LogUtil.error(TAG, "records:" + it.message) }, TAG)
    }

    private fun showTasks() {
        SoundManager.playClick()
        RequestApi.getGameTask(Consumer {
            val tasks = it.data
            // An empty task list is handled the same way as a failed request.
            if (it.code != 200 || tasks.isNullOrEmpty()) {
                ToastUtil.showShortToast(it.message!!)
                return@Consumer
            }
            val dialog = GameActivityDialog(requireContext())
            dialog.setGameTasks(tasks)
            dialog.show()
        }, Consumer { LogUtil.error(TAG, "tasks:" + it.message) }, TAG)
    }

    private fun showSettings() {
        SoundManager.playClick()
        val dialog = GameSettingsDialog(requireContext())
        // The settings dialog has three hooks: the balance hook opens the video dialog, the rule
        // hook opens the rules, and its click re-applies the live switch.
        dialog.setBalanceListener(DialogInterface.OnClickListener { _, _ -> VideoDialog(requireContext()).show() })
        dialog.setRuleListener(DialogInterface.OnClickListener { _, _ -> GameRuleDialog(requireContext()).show() })
        dialog.setClickListener(View.OnClickListener { showLive() })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        prizeEvents?.dispose()
        RequestApi.disDisposables(TAG)
        // Only a fragment that ran start has a socket, music and listener to end. The end message
        // is sent before the listener is cleared and the socket is stopped.
        if (started) {
            WebServiceHelper.sendEndMessage()
            WebServiceHelper.clearListener()
            WebServiceHelper.stop()
            SoundManager.stopBgMusic()
        }
    }
}
