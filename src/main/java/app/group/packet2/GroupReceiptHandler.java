/*
 * Applies per-participant message receipts in a group. decodePacket reads the sender key, a flags
 * array whose first byte picks the receipt kind, the message hash, a session key, a counter and
 * two longs. findGroupDetail finds the group through the sender's participant record, not the
 * topic. handlePacket then updates the matching GroupReceipt and the message status, and answers
 * delivered and read receipts through sendParticipantStatus. Message and receipt lookups use the
 * Base64 of the hash as the message uuid.
 */
package app.group.packet2;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.model.group.GroupReceipt;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.eventbus.AppUtils;
import app.group.packet.Packet;
import app.group.packet.SessionPacket;

import java.nio.ByteBuffer;

public final class GroupReceiptHandler extends GroupPacketHandler {
    /**
     * Creates a missing conversation and sends the participant status replies.
     */
    public final GroupService groupService;
    /**
     * Supplies the repository for participant, receipt and message lookups, and the change
     * notifications.
     */
    public final MessageService messageService;

    @Override
    public Packet decodePacket(byte[] data, int mode) {
        SessionPacket packet = new SessionPacket();

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.get(packet.publicKey);
        buffer.get(packet.flags);
        buffer.get(packet.hash);
        buffer.get(packet.sessionKey);
        packet.counter = buffer.getInt();
        packet.timestamp = buffer.getLong();
        packet.expiry = buffer.getLong();
        return packet;
    }

    @Override
    public synchronized void handlePacket(Packet packet, GroupDetail groupDetail) {
        SessionPacket confirmationPacket = (SessionPacket) packet;
        String messageUuid = AppUtils.encodeBase64(confirmationPacket.hash);
        String key = AppUtils.encodeBase64(confirmationPacket.publicKey);
        GroupParticipant groupParticipant = this.messageService.messageRepository.getGroupParticipantByKey(key);
        // Receipts from keys with no participant record are dropped without a reply.
        if (groupParticipant == null) {
            timber.log.Timber.d("group participant is null", new Object[0]);
            return;
        }
        if (this.messageService.getConversation(groupDetail.groupIdentityKey) == null) {
            // Runs only when no conversation exists for the group; the conversation is then read
            // again on the next line.
            this.groupService.getOrCreateConversation(groupDetail, "");
        }

        Conversation conversation = this.messageService.getConversation(groupDetail.groupIdentityKey);
        GroupReceipt groupReceipt;
        // Only first flag bytes 0 to 3 do anything; any other value changes nothing.
        switch (confirmationPacket.flags[0]) {
            case 0:
                // delivered
                groupReceipt = this.messageService.messageRepository.getGroupReceipt(conversation.uuid, messageUuid, groupParticipant.QTPin);
                if (groupReceipt != null) {

                    groupReceipt.timeDelivered = confirmationPacket.timestamp;
                    groupReceipt.d();
                    messageUuid = AppUtils.encodeBase64(confirmationPacket.hash);
                    Message message = conversation.findFirstMessageByUuid(messageUuid);
                    if (message != null) {
                        long seenCount = this.messageService.messageRepository.countUndeliveredReceipts(conversation.uuid, messageUuid);
                        // When countUndeliveredReceipts returns 0, status becomes 8. The != 9
                        // check stops a message already at 9, set by the read branch, from
                        // dropping back to 8. For example, with three recipients, the last
                        // delivery receipt brings the count to 0.
                        if (seenCount == 0L && message.status != 9) {
                            message.status = 8;
                            message.d();
                            this.messageService.notifyMessageChanged(message);
                        }
                        // The delivered reply (1) is sent whether or not the status changed. If
                        // the message is not found, no reply is sent at all.
                        this.groupService.sendParticipantStatus(groupDetail, groupParticipant, message.uuid, 1);
                        return;
                    }
                } else {
                    timber.log.Timber.d("groupReceipt is null", new Object[0]);
                    // With no stored receipt, the reply is still sent using the hash-derived uuid.
                    this.groupService.sendParticipantStatus(groupDetail, groupParticipant, messageUuid, 1);
                    return;
                }

                break;
            case 1:
                String uuid = AppUtils.encodeBase64(confirmationPacket.hash);
                Message message = conversation.findFirstMessageByUuid(uuid);
                if (message != null) {
                    // Marks the seen confirmation as pending (0) on the loaded message if there is
                    // one. The repository is updated by uuid even when no message is found.
                    message.seenConfirmationStatus = 0;
                }

                this.messageService.messageRepository.markSeenConfirmationPending(AppUtils.encodeBase64(confirmationPacket.hash));
                break;

            case 2:
                // read
                groupReceipt = this.messageService.messageRepository.getGroupReceipt(conversation.uuid, messageUuid, groupParticipant.QTPin);
                if (groupReceipt != null) {

                    groupReceipt.timeDelivered = confirmationPacket.timestamp;
                    // For read receipts, the second long (expiry) carries the read time.
                    groupReceipt.timeRead = confirmationPacket.expiry;
                    groupReceipt.d();

                    messageUuid = AppUtils.encodeBase64(confirmationPacket.hash);
                    message = conversation.findFirstMessageByUuid(messageUuid);
                    if (message != null) {
                        long seenCount = this.messageService.messageRepository.countUnreadReceipts(conversation.uuid, messageUuid);
                        if (seenCount == 0L) {
                            // Status 9 is set when countUnreadReceipts returns 0; the undelivered
                            // check below then sees 9 and leaves the status alone.
                            message.status = 9;
                            message.d();
                            this.messageService.notifyMessageChanged(message);
                        }
                        seenCount = this.messageService.messageRepository.countUndeliveredReceipts(conversation.uuid, messageUuid);
                        if (seenCount == 0L && message.status != 9) {
                            message.status = 8;
                            message.d();
                            this.messageService.notifyMessageChanged(message);
                        }
                        // Read replies use status 3.
                        this.groupService.sendParticipantStatus(groupDetail, groupParticipant, message.uuid, 3);
                        return;
                    }
                } else {
                    timber.log.Timber.d("groupReceipt is null", new Object[0]);
                    this.groupService.sendParticipantStatus(groupDetail, groupParticipant, messageUuid, 3);
                    return;
                }
                break;
            case 3:
                uuid = AppUtils.encodeBase64(confirmationPacket.hash);
                message = conversation.findFirstMessageByUuid(uuid);
                if (message != null) {
                    // Mirrors case 1 with value 1, the confirmed state.
                    message.seenConfirmationStatus = 1;
                }

                this.messageService.messageRepository.markSeenConfirmed(AppUtils.encodeBase64(confirmationPacket.hash));
                break;

        }
    }

    @Override
    public GroupDetail findGroupDetail(Packet packet) {
        SessionPacket groupDataPacket = (SessionPacket) packet;
        // The sender key, Base64 encoded, finds the participant, whose groupIdentityKey selects
        // the roster group. An unknown key gives null.
        GroupParticipant groupParticipant = this.messageService.messageRepository.getGroupParticipantByKey(AppUtils.encodeBase64(groupDataPacket.publicKey));
        if (groupParticipant == null) {
            timber.log.Timber.d("group participant is null", new Object[0]);
            return null;
        }
        return Account.Companion.getInstance().roster.getGroupDetail(groupParticipant.groupIdentityKey);
    }

    public GroupReceiptHandler(GroupService groupService, MessageService messageService) {
        this.groupService = groupService;
        this.messageService = messageService;
    }
}
