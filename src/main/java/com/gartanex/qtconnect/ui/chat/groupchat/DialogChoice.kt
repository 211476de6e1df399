package com.gartanex.qtconnect.ui.chat.groupchat

import android.content.DialogInterface
import android.content.Intent

import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity

/**
 * The buttons of the single-admin warning: 0 ("Now") opens the group details to pick another
 * admin, 1 ("Later") notes the time of the ask so the warning waits before it comes again.
 */
class DialogChoice(private val choice: Int, private val activity: GroupChatActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        val conversation = activity.groupChatPresenter.conversation ?: return
        if (choice == 0) {
            val intent = Intent(activity, GroupDetailsActivity::class.java)
            intent.putExtra("BUNDLE_CONVERSATION", conversation.uuid)
            activity.startActivity(intent)
        } else {
            activity.groupChatPresenter.groupDetail?.let {
                it.lastUpdateAsk = System.currentTimeMillis()
                it.d()
            }
        }
        dialog.dismiss()
    }
}
