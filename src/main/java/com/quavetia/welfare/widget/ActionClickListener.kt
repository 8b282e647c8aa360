/*
 * Plays the shared click sound on every click, with no other effect.
 */
package com.quavetia.welfare.widget

import android.view.View

import app.util.SoundManager

class ActionClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        SoundManager.instance.playClick()
    }
}
