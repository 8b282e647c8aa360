/*
 * Plays short effects through one SoundPool and looping background music through one MediaPlayer,
 * both shared across the app. loadSounds must run first: it loads the four effect ids, takes the
 * volume ratio used for every effect, and creates the player. The music and effect switches are
 * stored in Prefs with on as the default and are checked on each play call; a third "open_live"
 * switch is only stored and read here. stopBgMusic and releaseSounds free the player and the pool.
 */
package app.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App

object SoundManager {
    val instance: SoundManager get() = this
    private var clickSoundId = 0
    private var winSoundId = 0
    private var failSoundId = 0
    private var rewardSoundId = 0

    /**
     * Allows up to five sounds at once on the music stream; the last argument is the sample-rate
     * quality.
     */
    private val soundPool: SoundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 0)

    private var bgMusic: MediaPlayer? = null

    /**
     * Set once in loadSounds, e.g. current 5 of max 15 gives 0.33 for both channels. It is not
     * refreshed if the device volume changes later.
     */
    private var volume = 0F

    fun loadSounds() {
        clickSoundId = soundPool.load(App.getInstance()!!, R.raw.click, 0)
        winSoundId = soundPool.load(App.getInstance()!!, R.raw.win, 0)
        failSoundId = soundPool.load(App.getInstance()!!, R.raw.fail, 0)
        rewardSoundId = soundPool.load(App.getInstance()!!, R.raw.reward, 0)

        val audioManager = App.getInstance()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Current volumn Index of specific stream type.
        val audioCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Get maximum VolumnIndex of specific stream type.
        val audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()

        try {
            volume = audioCurrentVolumn / audioMaxVolumn
            bgMusic = MediaPlayer.create(App.getInstance(), R.raw.main_muisc)
            bgMusic?.isLooping = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setMusicEnabled(open: Boolean) {
        Prefs.putBoolean("open_music", open)
    }

    fun setEffectEnabled(open: Boolean) {
        Prefs.putBoolean("open_muisc_effect", open)
    }

    fun isMusicEnabled(): Boolean {
        // Music counts as on until a value has been saved.
        return Prefs.getBoolean("open_music", true)!!
    }

    fun playClick() {
        if (isEffectEnabled()) {
            try {
                soundPool.play(clickSoundId, volume, volume, 1, 0, 1f)
            } catch (e: Exception) {
                clickSoundId = soundPool.load(App.getInstance()!!, R.raw.click, 0)// click
                soundPool.play(clickSoundId, volume, volume, 1, 0, 1f)
                e.printStackTrace()
            }
        }

    }

    // The game's sounds, played like the click while effects are on.
    fun playWin() = playEffect(winSoundId)

    fun playFail() = playEffect(failSoundId)

    fun playReward() = playEffect(rewardSoundId)

    private fun playEffect(soundId: Int) {
        if (isEffectEnabled()) soundPool.play(soundId, volume, volume, 1, 0, 1f)
    }

    fun playBgMusic() {
        if (isMusicEnabled()) {
            bgMusic?.start()
        }
    }

    /**
     * Releases the pool for good, so the effect ids loaded earlier can no longer be played through
     * it.
     */
    fun releaseSounds() {
        soundPool.release()
    }

    /**
     * Unlike pause, stop runs whether or not music is enabled.
     */
    fun stopBgMusic() {
        if (bgMusic != null) {
            try {
                bgMusic?.stop()
                bgMusic?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pauseBgMusic() {
        if (isMusicEnabled()) {
            try {
                bgMusic?.pause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun isLiveEnabled(): Boolean {
        return Prefs.getBoolean("open_live", true)!!
    }

    fun isEffectEnabled(): Boolean {
        return Prefs.getBoolean("open_muisc_effect", true)!!
    }


    fun setLiveEnabled(open: Boolean) {
        Prefs.putBoolean("open_live", open)
    }

}
