/*
 * Applies a contact's chat-state packets to that contact's conversation, using the packet's
 * contentLength as a code that selects typing indications, seen confirmations or deletion of a
 * received message. A composing packet starts a six-second Timer for the contact's pin, stored in
 * pauseTimers, which runs TypingTimeoutTask to set the state back to paused. A later paused or
 * composing packet for the same pin cancels the earlier timer first. applyPacket is called from
 * the inherited parse once a packet is fresh and its signature verifies.
 */
package app.packet.handler;

import android.util.LongSparseArray;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;

import app.eventbus.AppUtils;
import app.ui.widget.ComposeState;
import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.ContentPacket;

import java.util.Objects;
import java.util.Timer;

public final class ChatStateHandler extends ContactPacketHandler {
    public final MessageService messageService;
    /**
     * Holds at most one pending pause Timer per contact, keyed by the contact's qtPin parsed as a
     * long.
     */
    public LongSparseArray<Timer> pauseTimers;

    public ChatStateHandler(PacketListener packetTransport, PacketFactory packetGenerator, MessageService mMessageService) {
        super(packetTransport, packetGenerator);
        this.messageService = mMessageService;
        this.pauseTimers = new LongSparseArray<Timer>();
    }

    @Override
    public BasePacket parsePacket(byte[] data, int typeId) {
        return new ContentPacket(data);
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        ContentPacket deliveryPacket = (ContentPacket) packet;
        Conversation conversation = this.messageService.getConversation(contact);
        // contentLength is used as the state code for the switch; codes other than 1, 2, 4 and 5
        // are ignored.
        int contentLength = deliveryPacket.contentLength;
        Message message = null;
        // 1 = paused, 2 = composing
        ComposeState chatState = contentLength == 1 ? ComposeState.PAUSED : ComposeState.COMPOSING;

        switch (contentLength) {
            case 1: {
                if (conversation.updateIncomingChatState(chatState)) {
                    this.messageService.refreshConversations();
                }

                long pin = Long.parseLong(contact.qtPin);
                Timer timerInstance = this.pauseTimers.get(pin);
                if (timerInstance != null) {
                    timerInstance.cancel();
                }
                return;
            }
            case 2: {
                if (conversation.updateIncomingChatState(chatState)) {
                    this.messageService.refreshConversations();
                }

                Contact contactForConversation = conversation.loadContact();
                if (contactForConversation != null) {
                    contactForConversation.updatePresence(2);
                }

                long pin = Long.parseLong(contact.qtPin);
                // Cancelling first restarts the countdown instead of stacking timers; composing
                // packets at 0 s and 4 s give one pause at 10 s, not at 6 s.
                Timer timerInstance = this.pauseTimers.get(pin);
                if (timerInstance != null) {
                    timerInstance.cancel();
                }

                // Fall back to paused if no new state arrives within 6 seconds
                Timer timer = new Timer();
                timer.schedule(new TypingTimeoutTask(this, conversation), 6000L);
                LongSparseArray<Timer> sparseArray = this.pauseTimers;
                Contact contact3 = conversation.loadContact();
                // LongSparseArray.append falls back to put when the key is not above the largest
                // key, so any earlier timer entry for this pin is replaced.
                sparseArray.append(pin, timer);
                return;
            }
            case 4: {
                byte[] content = deliveryPacket.content;
                Objects.requireNonNull(content);
                // The content bytes are the message UUID, and Base64 turns them into the string
                // key used by the conversation and the repository; requireNonNull throws when
                // content is absent.
                String messageUUID = AppUtils.encodeBase64(content);
                MessageService messageService = this.messageService;

                Message useMessage = conversation.findFirstMessageByUuid(messageUUID);
                // Only a copy already loaded in this conversation is updated in memory; the
                // repository is marked either way.
                if (useMessage != null) {
                    useMessage.seenConfirmationStatus = 1;
                }

                messageService.messageRepository.markSeenConfirmed(messageUUID);
                return;
            }
            case 5: {
                byte[] content = deliveryPacket.content;
                Objects.requireNonNull(content);
                String messageUUID = AppUtils.encodeBase64(content);
                Message messageForUUID = this.messageService.messageRepository.getMessageByUuid(messageUUID);
                Conversation conversationForThisMessage = this.messageService.findConversationByUuid(messageForUUID != null ? messageForUUID.conversationUuid : null);

                if (conversationForThisMessage != null) {
                    message = conversationForThisMessage.findFirstMessageByUuid(messageUUID);
                }

                // Only received messages in the sending contact's own conversation are deleted, so
                // a UUID from another chat or an outgoing message is left alone.
                if (message != null && message.isReceived() && Objects.equals(message.conversationUuid, conversation.uuid)) {
                    this.messageService.deleteMessage(message, true);
                }
                return;
            }
            default:
                return;
        }
    }
}
