/*
 * Settings dialog whose image switches toggle three SoundManager flags: background music, sound
 * effects and a live setting. Each switch shows settings_open when its flag is on and
 * settings_close when it is off. initView wires every switch to flip its flag and swap its image,
 * then sets all three images from the current flags, so the dialog opens matching SoundManager
 * state. The balance and rule buttons get their handlers through setters that play a click sound
 * first, and the live switch also passes its click on to an optional View listener.
 */
package app.game.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import app.common.ViewIds
import app.util.CommonUtil
import app.util.SoundManager
import com.quavetia.welfare.R

class GameSettingsDialog(context: Context) : BaseDialog(context) {
    /**
     * Optional; when null the live switch only flips its flag. It is read at click time, so
     * setClickListener may be called before or after initView.
     */
    private var clickListener: View.OnClickListener? = null
    override fun initView() {
        val v = View.inflate(context, R.layout.game_settings_dialog, null)
        setContentView(
            v, ViewGroup.LayoutParams(
                context.resources.displayMetrics.widthPixels - CommonUtil.dpToPx(context, 12f), ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            SoundManager.instance.playClick()
            dismiss()
        }
        // Unlike the other two switches, this one also pauses or starts the background music
        // instead of only changing the flag.
        findViewById<ImageView>(ViewIds.musicSwitch).setOnClickListener {
            SoundManager.instance.playClick()
            if (SoundManager.instance.isMusicEnabled()) {
                SoundManager.instance.pauseBgMusic()
                findViewById<ImageView>(ViewIds.musicSwitch).setImageResource(R.mipmap.settings_close)
                SoundManager.instance.setMusicEnabled(false)
            } else {
                SoundManager.instance.setMusicEnabled(true)
                SoundManager.instance.playBgMusic()
                findViewById<ImageView>(ViewIds.musicSwitch).setImageResource(R.mipmap.settings_open)
            }
        }
        // Changes only the effects flag and the image; no sound is started or stopped here.
        findViewById<ImageView>(ViewIds.musicSwitch2).setOnClickListener {
            SoundManager.instance.playClick()
            if (SoundManager.instance.isEffectEnabled()) {
                SoundManager.instance.setEffectEnabled(false)
                findViewById<ImageView>(ViewIds.musicSwitch2).setImageResource(R.mipmap.settings_close)
            } else {
                SoundManager.instance.setEffectEnabled(true)
                findViewById<ImageView>(ViewIds.musicSwitch2).setImageResource(R.mipmap.settings_open)
            }
        }

        // The flag and image change before the outside listener runs, so that listener sees the
        // new live setting.
        findViewById<ImageView>(ViewIds.liveSwitch).setOnClickListener {
            SoundManager.instance.playClick()
            if (SoundManager.instance.isLiveEnabled()) {
                findViewById<ImageView>(ViewIds.liveSwitch).setImageResource(R.mipmap.settings_close)
                SoundManager.instance.setLiveEnabled(false)
            } else {
                findViewById<ImageView>(ViewIds.liveSwitch).setImageResource(R.mipmap.settings_open)
                SoundManager.instance.setLiveEnabled(true)
            }
            // it is the clicked live switch view.
            clickListener?.onClick(it)
        }

        // Sets the three images from SoundManager so they match the stored flags when the dialog
        // opens.
        if (SoundManager.instance.isMusicEnabled()) {
            findViewById<ImageView>(ViewIds.musicSwitch).setImageResource(R.mipmap.settings_open)
        } else {
            findViewById<ImageView>(ViewIds.musicSwitch).setImageResource(R.mipmap.settings_close)
        }
        if (SoundManager.instance.isEffectEnabled()) {
            findViewById<ImageView>(ViewIds.musicSwitch2).setImageResource(R.mipmap.settings_open)
        } else {
            findViewById<ImageView>(ViewIds.musicSwitch2).setImageResource(R.mipmap.settings_close)
        }
        if (SoundManager.instance.isLiveEnabled()) {
            findViewById<ImageView>(ViewIds.liveSwitch).setImageResource(R.mipmap.settings_open)
        } else {
            findViewById<ImageView>(ViewIds.liveSwitch).setImageResource(R.mipmap.settings_close)
        }
    }

    /**
     * Replaces any earlier handler on the balance button. The listener gets this dialog and which
     * = 0, and the dialog stays open unless the listener dismisses it.
     */
    fun setBalanceListener(clickListener: DialogInterface.OnClickListener) {
        findViewById<Button>(ViewIds.blanceBtn).setOnClickListener {
            SoundManager.instance.playClick()
            clickListener.onClick(this, 0)
        }
    }

    /**
     * Works the same way as setBalanceListener, but on the rule button.
     */
    fun setRuleListener(clickListener: DialogInterface.OnClickListener) {
        findViewById<Button>(ViewIds.ruleBtn).setOnClickListener {
            SoundManager.instance.playClick()
            clickListener.onClick(this, 0)
        }
    }

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }
}
