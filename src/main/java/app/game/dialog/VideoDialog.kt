/*
 * Plays a looping video whose address is read from Prefs and shows its progress in a bar. Three
 * flags tie the callbacks together. prepared records that the player can start. playPending
 * records a tap on the play icon that came before preparation, so the prepared listener starts
 * playback then. active lets the progress coroutine run until the dismiss listener clears it.
 * startProgress reuses one job, so the repeated calls from the prepared, completion and tap paths
 * never run two loops.
 */
package app.game.dialog

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.VideoView
import app.common.ViewIds
import app.util.CommonUtil
import app.util.Prefs
import app.util.SoundManager
import com.quavetia.welfare.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 余额/视频图
 */
class VideoDialog(context: Context) : BaseDialog(context) {

    /**
     * Set once the VideoView reports it is prepared, and never cleared.
     */
    private var prepared = false
    private var playPending = false
    private var active = true

    override fun show() {
        super.show()
        // The video is set up on each show, after the base dialog is shown.
        setupVideo()
    }

    private fun setupVideo() {
        val url = Prefs.getString("video_url", "")
        // With an empty stored address, no URI or listeners are attached.
        if (TextUtils.isEmpty(url)) {
            return
        }

        val uri = Uri.parse(url)
        findViewById<VideoView>(ViewIds.videoView).run {
            setVideoURI(uri)
            // Playback restarts on completion, which makes the video loop, and startProgress is a
            // no-op while its job is still active.
            setOnCompletionListener {
                start()
                startProgress()
            }

            setOnPreparedListener {
                if (playPending) {
                    this@VideoDialog.findViewById<ProgressBar>(ViewIds.loadingProgressBar).visibility = View.GONE
                    start()
                    startProgress()
                }
                prepared = true
            }

            // Returning true consumes every touch. A touch only pauses a playing video and brings
            // back the play icon, which is the only path that resumes it.
            setOnTouchListener { _, _ ->
                if (findViewById<VideoView>(ViewIds.videoView).isPlaying) {
                    findViewById<VideoView>(ViewIds.videoView).pause()
                    this@VideoDialog.findViewById<ImageView>(ViewIds.playIcon).visibility = View.VISIBLE
                }
                true
            }
        }
    }

    private var progressJob: Job? = null

    private fun startProgress() {
        // This guard keeps a single progress loop alive even though several callbacks call
        // startProgress.
        if (progressJob != null && progressJob!!.isActive) return
        progressJob = GlobalScope.launch(Dispatchers.Main) {
            while (active) {
                // 视频未就绪时等待
                if (findViewById<VideoView>(ViewIds.videoView).duration == 0) {
                    delay(50)
                    continue
                }

                // The loop runs on the main thread, as the video view and its player may only be
                // read there; the progress update is posted after this check.
                launch(Dispatchers.Main) {
                    val current = findViewById<VideoView>(ViewIds.videoView).currentPosition
                    val total = findViewById<VideoView>(ViewIds.videoView).duration
                    // The result is an integer percentage. For example, 1500 ms of 6000 ms gives
                    // 150000 / 6000 = 25.
                    val progress = current * 100 / total
                    findViewById<ProgressBar>(ViewIds.progressBar).progress = progress
                }

                delay(50)
            }
        }
    }

    override fun initView() {
        // 初始化View
        val view = View.inflate(context, R.layout.game_blance_dialog, null)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val marin = CommonUtil.dpToPx(context, 12f)
        val windowWidth = screenWidth - marin

        setContentView(view, ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT))

        findViewById<ImageView>(ViewIds.closeIv)
        .setOnClickListener {
            SoundManager.playClick()
            dismiss()
        }

        findViewById<ImageView>(ViewIds.playIcon).setOnClickListener {
            findViewById<ImageView>(ViewIds.playIcon).visibility = View.GONE
            // When the player is not yet prepared, the tap is remembered and a loading spinner is
            // shown. The prepared listener later hides the spinner and starts playback.
            if (prepared) {
                findViewById<VideoView>(ViewIds.videoView).start()
                startProgress()
            } else {
                playPending = true
                findViewById<ProgressBar>(ViewIds.loadingProgressBar).visibility = View.VISIBLE
            }
        }
        // Marks the video surface as a media overlay, which orders it above other regular surface
        // views in the window.
        findViewById<VideoView>(ViewIds.videoView).setZOrderMediaOverlay(true)

        this.setOnDismissListener {
            // Clearing active ends the while loop even if the job is not cancelled. The cancel
            // then stops any pending delay right away.
            active = false
            if (progressJob != null && progressJob!!.isActive) {
                progressJob?.cancel()
            }

        }
    }
}
