/*
 * Anko alert setup that adds a single neutral OK button, which dismisses the dialog.
 */
package com.gartanex.qtconnect.ui.login

import org.jetbrains.anko.AlertDialogBuilder

object NeutralButtonSetup : (AlertDialogBuilder) -> Unit {
    override fun invoke(builder: AlertDialogBuilder) {
        builder.neutralButton(android.R.string.ok) { dismiss() }
    }
}
