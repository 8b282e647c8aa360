/*
 * Shared stateless click listener that dismisses the dialog delivering the click, ignoring which
 * button was pressed.
 */
package com.quavetia.welfare.activity

import android.content.DialogInterface

internal object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
