/*
 * Adapts a GameTipDialog to a DialogInterface click listener, dismissing that held dialog rather
 * than whichever dialog was clicked.
 */
package com.quavetia.welfare.activity

import android.content.DialogInterface
import app.game.dialog.GameTipDialog

internal class ButtonDismissListener(private val dialog: GameTipDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        this.dialog.dismiss()
    }
}
