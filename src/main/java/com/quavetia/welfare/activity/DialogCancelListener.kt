/*
 * Stateless click listener that dismisses whichever dialog delivered the click, for any button.
 */
package com.quavetia.welfare.activity

import android.content.DialogInterface

internal object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
