package app.service

import app.eventbus.formatDateTimeFull
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.services.GroupService
import kotlinx.coroutines.delay

/**
 * Posts a lost-messages notice, covering the time since the last online moment,
 * to every group conversation whose last message is not already such a notice.
 */

suspend fun GroupService.checkForLostMessagesStatus() {

    val context = QTConnectApp.instance.applicationContext
    // Both bounds are formatted before lastOnline is overwritten below, so the notice covers the
    // previous online moment up to now.
    val lastOnlineFullTime = formatDateTimeFull(context,Account.instance.lastOnline )
    val currentFullTime = formatDateTimeFull(context,System.currentTimeMillis() )

    delay(2000)
    // Saving the new value makes the next check start its range from here instead of repeating
    // this one.
    Account.instance.lastOnline = System.currentTimeMillis()
    Account.instance.save()

    val lostMessage = " lost all message from $lastOnlineFullTime to $currentFullTime"

    for (detail in Account.instance.roster.groupDetailList) {
        val conversation = messageService.findConversation(detail.groupIdentityKey)
        // Groups without a conversation get no notice.
        if(conversation != null) {
            // -13 is the message type of the lost-messages notice
            if (conversation.lastDisplayableMessage.type != -13) {
                // Skipping when the last message is already a notice stops repeated checks from
                // stacking notices.
                val message =
                    createOutgoingMessage(
                        conversation,
                        Account.instance.qtPin,
                        lostMessage,
                        -13
                    )
                enqueueMessage(message, conversation)
            }
        }
    }
}
