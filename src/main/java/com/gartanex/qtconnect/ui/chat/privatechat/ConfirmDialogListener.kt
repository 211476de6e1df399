/*
 * Handles the two buttons of the add-contact confirmation dialog that
 * PrivateChatActivity.showAlert builds. The kind given at construction picks the action, and the
 * clicked button index is ignored. The positive kind opens AddContactActivity with a Contact stub,
 * and the negative kind closes the chat activity.
 */
package com.gartanex.qtconnect.ui.chat.privatechat

import android.content.DialogInterface
import android.content.Intent

import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.ui.addcontact.AddContactActivity

internal class ConfirmDialogListener(
        private val kind: Int,
        private val activity: PrivateChatActivity,
        private val displayName: String,
        private val phoneNo: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {

            ConfirmDialogListener.ACTION_POSITIVE -> {
                // Only the name and qtPin are filled. The stub is sent as the "data" extra under
                // the "new_contact" action. Any kind other than the two constants throws when
                // clicked.
                val contactStub = Contact()
                contactStub.contactName = displayName
                contactStub.qtPin = phoneNo

                val n = Intent(activity, AddContactActivity::class.java)
                n.action = "new_contact"
                n.putExtra("data", contactStub)
                activity.startActivity(n)
            }
            ConfirmDialogListener.ACTION_NEGATIVE -> activity.finish()
            else -> throw NullPointerException()
        }
    }

    companion object {
        const val ACTION_POSITIVE = 0
        const val ACTION_NEGATIVE = 1
    }
}
