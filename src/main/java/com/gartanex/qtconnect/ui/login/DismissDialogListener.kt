/*
 * Dialog click handler that dismisses its dialog whichever button was pressed.
 */
package com.gartanex.qtconnect.ui.login

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
