/*
 * Stateless dialog button listener that closes the dialog it was clicked in; a null dialog is
 * ignored.
 */
package com.gartanex.qtconnect.ui.groupdetails

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
