/*
 * Provides one shared dialog click listener that dismisses whichever dialog was clicked, for any
 * button.
 */
package com.quavetia.welfare.activity

import android.content.DialogInterface

internal class DismissListener private constructor() : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val instance = DismissListener()
    }
}
