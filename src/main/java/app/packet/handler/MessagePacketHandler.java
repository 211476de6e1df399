/*
 * Decodes inbound chat packets and turns them into stored messages, receipts and key updates.
 * parse picks a path by packet type: type 3 goes through EncryptedPacket and a key/value entry
 * map, types 11 and 12 go through IncomingPacket with two protobuf layers and a signature check,
 * and every other type goes through Message2 with a numeric kind. Each path resolves the sender
 * and gets or creates the conversation. It then saves messages, updates read state and
 * notifications, or sends acknowledgements back through the transport and MessageService. parse
 * holds this instance's monitor for its whole run, so packets handed to one handler are processed
 * one at a time.
 */
package app.packet.handler;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.EncryptionKey;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QuotedMessage;
import com.gartanex.qtconnect.model.Roster;
import com.gartanex.qtconnect.model.group.SenderModel;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.bitmask.FeatureMask;
import app.group.message.PacketFactory;
import app.notify.Notifier;
import app.service.PacketListener;
import app.eventbus.AppUtils;
import app.eventbus.TimeUtilsKt;
import app.ui.widget.ComposeState;
import app.wire.packet.BasePacket;
import app.wire.packet.FileMeta;
import app.wire.packet.InfoBlock;
import app.wire.packet.Message2;
import app.group.packet.DataPacket;
import e.a.a.p.packet.ChatMessage;
import e.a.a.p.packet.DeviceInfo;
import e.a.a.p.packet.EncryptedPacket;
import e.a.a.p.packet.Envelope;
import e.a.a.p.packet.IncomingPacket;
import e.a.a.p.packet.StatusMessage;
import e.a.a.p.packet.QuotedMessage2;
import k.a0.a0;
import timber.log.Timber;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;

/**
 * Processes incoming message packets: plain and encrypted message packets, V3 proto packets,
 * delivery and read receipts, and the acknowledgements sent back for them.
 */
public final class MessagePacketHandler extends PacketHandler {

    /**
     * Gives access to conversations, the message repository, encryption helpers and outbound
     * sends; nearly every path below goes through it.
     */
    public final MessageService messageService;
    /**
     * Used in this class only by the Message2 path, to test feature 1 against the sender's
     * extended address bytes before the keyed parse; buildAckPacket uses the service's own
     * featureMask instead.
     */
    public final FeatureMask featuresManager;

    /**
     * Hands transport and generator to PacketHandler, which exposes them as transport and
     * packetGenerator for the key exchanges and receipts sent below.
     */
    public MessagePacketHandler(PacketListener transport, PacketFactory generator, MessageService service, FeatureMask featuresManager) {
        super(transport, generator);
        messageService = service;
        this.featuresManager = featuresManager;
    }

    /**
     * Delegates to Encryption.verifySignature and turns any exception it throws into a logged
     * false, so the caller only ever sees a boolean.
     */
    @Override
    public boolean verifySignature(byte[] msgTokenExp, byte[] signature, byte[] pubKey) {
        try {
            return Encryption.verifySignature(msgTokenExp, signature, pubKey);
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Returns the resolved sender for most handled packets. It returns null when the sender can't
     * be resolved, when a key exchange is sent instead, or when parsing throws before the contact
     * is known; some Message2 kinds also return null after being handled.
     */
    @Override
    public Contact parse(byte[] packet, int type) {
        // The lock is on this instance, so for one handler the duplicate check by uuid and the
        // following save finish before the next packet starts; two copies of a packet can't both
        // miss findMessage and be stored twice.
        synchronized (this) {
            // Types 11 and 12 skip both blocks below and reach the IncomingPacket path; type 3
            // uses EncryptedPacket; any other type falls through to Message2.
            if (type != 11 && type != 12) {
                if (type == 3) {
                    try {
                        // A first parse without keys yields the freshness flag and sequence that
                        // resolveSender reads; the conversation's key pair is only known once the
                        // sender is found.
                        EncryptedPacket encryption = new EncryptedPacket(packet);
                        // requireNonNull turns a stale packet or an unknown or deleted sender into
                        // an exception, which the outer catch logs before returning null.
                        Contact sender = Objects.requireNonNull(resolveSender(encryption));
                        Conversation conversation = messageService.getOrCreateConversationFor(sender);

                        try {
                            // Re-parses the same bytes with the conversation's key pair; on
                            // success encryption holds the decrypted state read below.
                            encryption = new EncryptedPacket(packet, conversation.getPublicKey(), conversation.getPrivateKey());
                        } catch (Exception ex) {
                            Timber.e(ex.toString());
                            // A failed decryption is reported to MessageService. If the
                            // conversation key validity time isn't past yet, a key exchange with
                            // code 7 is sent and the packet is dropped; otherwise processing
                            // continues with the packet from the first parse.
                            messageService.handleDecryptionFailure(conversation);

                            if (!TimeUtilsKt.isPast(conversation.getKeyValidity())) {
                                ConversationKeyHandler.sendKeyExchange(transport, packetGenerator, 7, conversation);
                                return null;
                            }
                        }

                        // A sender in status 3 is moved to status 5 and saved once one of their
                        // packets gets this far.
                        if (sender.getStatus() == 3) {
                            sender.setStatus(5);
                            sender.save();
                        }

                        DataPacket state = encryption.getState();
                        // The message uuid is built from the packet sequence, the sender's inward
                        // id and the packet timestamp; findMessage then uses it to find a message
                        // that is already stored.
                        String uuid = AppUtils.encodeKeyRecord(state.getSequence(), sender.getInwardId(), state.getTimestamp());
                        Message message = findMessage(conversation, uuid);

                        if (message == null) {
                            // An entry under key "P" makes a text message; packets without it go
                            // to handleMessageByType, which reads the "T" entry.
                            if (state.getEntries().containsKey("P")) {
                                // The "P" bytes are decoded as UTF-8 to form the message text.
                                byte[] byteMessage = (byte[]) Objects.requireNonNull(state.getEntries().get("P"));
                                String strMessage = new String(byteMessage, StandardCharsets.UTF_8);
                                Message messageObj = Message.Companion.createTextWithUuid(conversation, strMessage, uuid);
                                // Quote data, if present, is attached before the save so the saved
                                // message carries its parent id and quoted message.
                                applyQuotedMessage(conversation, state, messageObj);
                                messageObj.setTimeCreation(state.getTimestamp());
                                messageObj.setTimeDeliveredOrReceived(System.currentTimeMillis());
                                // New incoming messages start with status 2 and read 0;
                                // updateReadState then decides, from whether this conversation is
                                // open, whether they become read.
                                messageObj.setStatus(2);
                                messageObj.setRead(0);
                                messageObj.setRemoteQTPin(sender.getQtPin());
                                messageObj.save();
                                conversation.addMessage(messageObj);
                                conversation.updateIncomingChatState(ComposeState.PAUSED);
                                QTConnectService.getInstance().getNotificationHelper().onMessageReceived(messageObj);
                                updateReadState(conversation, messageObj);

                                return sender;

                            } else {
                                // Without "P", the entry map goes to handleMessageByType with no
                                // existing message and isDuplicate false.
                                handleMessageByType(state, conversation, sender, uuid, null, false);

                                return sender;

                            }
                        } else {
                            // For a message already stored, read state is refreshed and the type
                            // handler runs with isDuplicate true, so file metadata is rewritten
                            // but no second copy is added to the conversation.
                            updateReadState(conversation, message);
                            handleMessageByType(state, conversation, sender, uuid, message, true);
                            Timber.i("Duplicate message");

                            return sender;

                        }
                    } catch (Exception ex) {
                        Timber.e(ex);

                        return null;
                    }
                }

                try {
                    // As in the type 3 path, an unkeyed parse supplies freshness and sequence for
                    // resolveSender before the keyed parse below.
                    Message2 messagePacket = new Message2(packet);
                    Contact sender = Objects.requireNonNull(resolveSender(messagePacket));
                    Conversation conversation = messageService.getOrCreateConversationFor(sender);
                    // The answer for feature 1 becomes the supportPackedAndCompressed flag passed
                    // to the keyed parse.
                    boolean supportPackedAndCompressed = featuresManager.supports(sender.getExtendedAddressBytes(), 1);

                    try {
                        // Re-parses with the conversation's key pair and the feature flag; a
                        // failure is handled exactly as in the type 3 path.
                        messagePacket = new Message2(packet, conversation.getPublicKey(), conversation.getPrivateKey(), supportPackedAndCompressed);
                    } catch (Exception ex) {
                        Timber.e(ex.toString());
                        messageService.handleDecryptionFailure(conversation);

                        if (!TimeUtilsKt.isPast(conversation.getKeyValidity())) {
                            ConversationKeyHandler.sendKeyExchange(transport, packetGenerator, 7, conversation);
                            return null;
                        }
                    }

                    if (sender.getStatus() == 3) {
                        sender.setStatus(5);
                        sender.save();
                    }

                    // The packet kind picks the action; kinds 0 to 4, 10 and 11 are handled, and
                    // any other kind returns null.
                    switch (messagePacket.getKind()) {
                        case 0:
                        case 1: {
                            // Kinds 0 and 1 are stored only once the conversation key validity
                            // time is past; before that a key exchange with code 7 is sent and
                            // null returned.
                            if (!TimeUtilsKt.isPast(conversation.getKeyValidity())) {
                                ConversationKeyHandler.sendKeyExchange(transport, packetGenerator, 7, conversation);
                                return null;
                            }

                            // The packet's uid is looked up first among the conversation's loaded
                            // messages, then in the repository.
                            Message message = findMessage(conversation, messagePacket.getMessageUid());

                            if (message == null) {
                                Message messageObj;
                                // Kind 1 starts from an empty message that the file transfer fills
                                // in; kind 0 uses the plain text as the body.
                                if (messagePacket.getKind() == 1) {
                                    messageObj = Message.Companion.createEmpty(conversation);
                                } else {
                                    messageObj = Message.Companion.createText(conversation, messagePacket.getPlainText());
                                }

                                messageObj.setStatus(2);
                                messageObj.setRead(0);
                                // The creation time comes from the packet's message id, and the
                                // delivery time is the local clock.
                                messageObj.setTimeCreation(messagePacket.getMessageId());
                                messageObj.setTimeDeliveredOrReceived(System.currentTimeMillis());
                                messageObj.setUuid(messagePacket.getMessageUid());

                                // For a message that reports isFile, the plain text is also
                                // written into its body.
                                if (messageObj.isFile()) {
                                    messageObj.setBody(messagePacket.getPlainText());
                                }

                                conversation.addMessage(messageObj);

                                if (messagePacket.getKind() == 0) {
                                    conversation.updateIncomingChatState(ComposeState.PAUSED);

                                } else {
                                    // Kind 1 queues the packet's file for receiving against the
                                    // new message.
                                    QTConnectService.getInstance().getConnectivityHelper().enqueueReceive(messageObj, messagePacket.getFile());
                                }

                                QTConnectService.getInstance().getNotificationHelper().onMessageReceived(messageObj);
                                updateReadState(conversation, messageObj);

                                // A newly stored message returns null here, while one already
                                // stored returns the sender.
                                return null;
                            } else {
                                updateReadState(conversation, message);

                                return sender;
                            }
                        }
                        case 2: {
                            // Kind 2 increments the read count of the message named by the decoded
                            // text.
                            messageService.incrementMessageReadCount(messagePacket.getDecodedText(), conversation);
                            break;
                        }
                        case 3: {
                            // Kind 3 sets status 9 on the message named by the decoded text, using
                            // the packet's message id, then answers with ack type 4 through
                            // sendVerbPacket.
                            messageService.updateMessageStatus(conversation, messagePacket.getDecodedText(), messagePacket.getMessageId(), 9);
                            sendVerbPacket(messagePacket.getDecodedText(), conversation, 4);
                            break;
                        }
                        case 4: {
                            // Kind 4 is gated by the same key validity check as kinds 0 and 1.
                            if (!TimeUtilsKt.isPast(conversation.getKeyValidity())) {
                                ConversationKeyHandler.sendKeyExchange(transport, packetGenerator, 7, conversation);
                                return null;
                            }

                            // Kind 4 needs the message to exist already; a missing one throws, and
                            // the outer catch returns null.
                            Message message = Objects.requireNonNull(findMessage(conversation, messagePacket.getMessageUid()));
                            // The stored message goes back to status 2 and its file is queued for
                            // receiving again.
                            message.setStatus(2);
                            QTConnectService.getInstance().getConnectivityHelper().enqueueReceive(message, messagePacket.getFile());
                            updateReadState(conversation, message);

                            return null;
                        }
                        case 10: {
                            // Kind 10 sets status 8 on the referenced message.
                            messageService.updateMessageStatus(conversation, messagePacket.getDecodedText(), messagePacket.getMessageId(), 8);
                            break;
                        }
                        case 11: {
                            // Kind 11 passes the decoded text to processReferredMessage.
                            messageService.processReferredMessage(messagePacket.getDecodedText(), conversation);
                            break;
                        }
                        default:
                            return null;
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                    return null;
                }

                // Kinds 2, 3, 10 and 11 leave the switch through break and end here with null.
                return null;
            }

            try {
                // Types 11 and 12 are parsed by IncomingPacket, whose sequence identifies the
                // sender.
                IncomingPacket messagePacketV3 = new IncomingPacket(packet, type);
                Roster roster = Account.Companion.getInstance().getRoster();
                // The sequence is zero-padded to ten digits to form the lookup key; e.g. sequence
                // 12345 becomes "0000012345".
                String senderQtPin = String.format("%010d", messagePacketV3.getSequence());
                // If no contact comes back, the first dereference below throws and the outer catch
                // returns null.
                Contact sender = roster.findContact(senderQtPin);

                if (type == 11) {
                    Timber.i("processing message from " + sender.getQtPin());
                }

                // A contact with status -1 gets nothing processed, and the sender is returned.
                if (sender.getStatus() != -1) {
                    Conversation conversation = messageService.getOrCreateConversationFor(sender);

                    // Status 3 or 2 is moved to 5, the contact list is refreshed and the contact
                    // saved.
                    if (sender.getStatus() == 3 || sender.getStatus() == 2) {
                        sender.setStatus(5);
                        messageService.refreshContacts();
                        sender.save();
                    }

                    try {
                        // The payload is a StatusMessage whose data holds the encrypted inner
                        // envelope and whose counter selects the key.
                        StatusMessage messageOuterProto = StatusMessage.parseFrom(messagePacketV3.getPayload());
                        byte[] encryptedPayLoad = messageOuterProto.getData().toByteArray();
                        Timber.i("Message received from QTPin: %s  and Id: %d", sender.getQtPin(), messageOuterProto.getCounter());
                        byte[] decryptedPayLoad;

                        // Counter 0 opens the data with this account's identity key; any other
                        // counter names a stored EncryptionKey for this sender.
                        if (messageOuterProto.getCounter() == 0) {
                            w.c.a.e.a identityKey = Account.Companion.getInstance().getEncryptionKey();
                            decryptedPayLoad = Encryption.decryptWithIdentityKey(identityKey, encryptedPayLoad);
                        } else {
                            // The key is looked up by the sender's pin and the counter.
                            EncryptionKey encryptionKey = messageService.getMessageRepository().getEncryptionKey(sender.getQtPin(), messageOuterProto.getCounter());

                            // Without a matching key the data can't be opened, so a session reset
                            // is sent and the sender returned.
                            if (encryptionKey == null) {
                                Timber.i("Not able to find encryption key, send -4 message");
                                sendSessionReset(conversation, sender);
                                return sender;
                            }

                            // A key not yet in status 1 is set to 1; after a successful save, the
                            // repository trims the stored keys for this pin.
                            if (encryptionKey.getStatus() != 1) {
                                encryptionKey.setStatus(1);
                                if (encryptionKey.save()) {
                                    messageService.getMessageRepository().trimEncryptionKeys(sender.getQtPin());
                                }
                            }

                            byte[] privateKey = encryptionKey.getPrivateKey();
                            byte[] publicKey = encryptionKey.getPublicKey();
                            // Opens the sealed box with the stored key pair; a null result is
                            // treated as a decryption failure and also triggers a session reset.
                            decryptedPayLoad = Encryption.openSealedBoxWithKeys(publicKey, privateKey, Objects.requireNonNull(encryptedPayLoad));

                            if (decryptedPayLoad == null) {
                                Timber.i("Unable to decrypt message, send -4 message");
                                sendSessionReset(conversation, sender);
                                return sender;
                            }
                        }

                        // The decrypted bytes hold an Envelope whose header is the ChatMessage and
                        // whose payload is the signature over the header's bytes.
                        Envelope messageInnerProto = Envelope.parseFrom(decryptedPayLoad);
                        byte[] signedBytes = messageInnerProto.getHeader().toByteArray();
                        byte[] signature = messageInnerProto.getPayload().toByteArray();
                        // The verifier key comes from the contact; a null value throws into the
                        // inner catch, which returns the sender unprocessed.
                        byte[] verifier = Objects.requireNonNull(sender.peerAmigoVerifier);

                        // Only a header whose signature checks out against the contact's verifier
                        // is acted on; otherwise an error is logged and the sender returned.
                        if (verifySignature(signedBytes, signature, verifier)) {
                            ChatMessage messageProto = messageInnerProto.getHeader();
                            // Duplicate detection is by the header's uuid, as in the other paths.
                            Message message = findMessage(conversation, messageProto.getMessageUuid());

                            if (message == null) {
                                // A session reset from the peer adds a local notice unless the
                                // latest message is already that notice and less than 2 minutes
                                // old. For example, a notice created 1 minute ago suppresses the
                                // new one, while one from 3 minutes ago does not.
                                if (messageProto.isSessionReset()) {
                                    if (conversation.getLatestMessage() != null
                                            && Objects.equals(conversation.getLatestMessage().getBody(), "Your session key has been reset")) {
                                        Message lastMessage = Objects.requireNonNull(conversation.getLatestMessage());
                                        if (TimeUtilsKt.minutesBetween(lastMessage.getTimeCreation(), System.currentTimeMillis()) < 2) {
                                            return sender;
                                        }
                                    }

                                    // The notice is an error message with code -3, version 3, and
                                    // it is already marked read.
                                    Message statusMessage = Message.Companion.createErrorMessage(conversation, -3);
                                    statusMessage.setMessageVersion(3);
                                    statusMessage.setRemoteQTPin(sender.getQtPin());
                                    statusMessage.setRead(1);
                                    statusMessage.setBody("Your session key has been reset");
                                    // The peer's next key is stored before the notice is saved, if
                                    // the header carries a non-zero key id.
                                    updateEncryptionKey(conversation, messageProto);
                                    // The notice uuid is built from its id, the sender's outward
                                    // id and its creation time.
                                    String statusUuid = AppUtils.encodeKeyRecord(statusMessage.getId(), sender.getOutwardId(), statusMessage.getTimeCreation());
                                    statusMessage.setUuid(statusUuid);
                                    statusMessage.save();
                                    conversation.addMessage(statusMessage);
                                    messageService.notifyMessageChanged(statusMessage);
                                    messageService.notifyConversationChanged(conversation);
                                    return sender;
                                }

                                // Non-empty plain text makes a version 3 text message; empty text
                                // falls through to processOtherTypes, which dispatches on the
                                // header type.
                                if (messageProto.getPlainText() != null && messageProto.getPlainText().length() > 0) {
                                    Message messageObj = Message.Companion.createVersionedTextWithUuid(conversation, messageProto.getPlainText(), messageProto.getMessageUuid());
                                    messageObj.setMessageVersion(3);
                                    attachQuotedFromProto(conversation, messageProto, messageObj);
                                    messageObj.setUuid(messageProto.getMessageUuid());
                                    messageObj.setTimeCreation(messageProto.getTimeCreation());
                                    messageObj.setTimeDeliveredOrReceived(System.currentTimeMillis());
                                    messageObj.setStatus(2);
                                    messageObj.setRead(0);
                                    messageObj.setRemoteQTPin(sender.getQtPin());
                                    messageObj.save();
                                    conversation.addMessage(messageObj);
                                    conversation.updateIncomingChatState(ComposeState.PAUSED);
                                    // Here the notification is posted to the main thread through
                                    // notifyOnMainThread, unlike the other paths, which call the
                                    // helper directly.
                                    notifyOnMainThread(messageObj);
                                    updateReadState(conversation, messageObj);
                                    return sender;
                                }

                                // A new header without text goes to processOtherTypes with a null
                                // message.
                                processOtherTypes(messageProto, conversation, message);
                                return sender;
                            }

                            // For a header whose uuid is already stored, type 0 is dropped as a
                            // duplicate; any other type runs with the stored message, so receipts
                            // and deletions apply to it.
                            if (messageProto.getType() != 0) {
                                processOtherTypes(messageProto, conversation, message);
                                return sender;
                            }

                            return sender;
                        }

                        Timber.e("Unable to verify message signature for contact %s", sender.getQtPin());
                        return sender;
                    } catch (Exception ex) {
                        Timber.e(ex.toString());
                        return sender;
                    }
                }

                return sender;
            } catch (Exception ex) {
                // Only failures before the contact check, such as a parse error or a missing
                // contact, return null.
                Timber.e(ex);
                return null;
            }
        }
    }

    /**
     * Searches the conversation's loaded messages by uuid and falls back to a repository lookup by
     * the uuid alone; returns whatever that lookup gives when nothing is loaded.
     */
    public final Message findMessage(Conversation conversation, String _uuid) {
        for (Message searchMessage : conversation.getMessages()) {
            if (Objects.equals(searchMessage.uuid, _uuid)) {
                return searchMessage;
            }
        }

        return messageService.messageRepository.getMessageByUuid(_uuid);
    }

    /**
     * Looks in three places: the given conversation's loaded messages, then the conversation
     * MessageService finds for the same uuid, then the repository. A repository hit counts only if
     * its conversationUuid matches this conversation, otherwise the result is null.
     */
    public final Message findMessageGlobally(Conversation conversation, String _uuid) {
        for (Message searchMessage : conversation.getMessages()) {
            if (Objects.equals(searchMessage.uuid, _uuid)) {
                return searchMessage;
            }
        }

        Conversation searchConversation = messageService.findConversation(conversation.uuid);
        if (searchConversation != null) {
            Message searchMessage = searchConversation.findFirstMessageByUuid(_uuid);
            if (searchMessage != null) {
                return searchMessage;
            }
        }

        Message storedMessage = messageService.messageRepository.getMessageByUuid(_uuid);
        if (storedMessage != null && Objects.equals(storedMessage.conversationUuid, conversation.uuid)) {
            return storedMessage;
        }

        return null;
    }

    /**
     * Returns null for a packet that isn't fresh, for an inward id with no contact, or for a
     * deleted contact; parse wraps the call in requireNonNull, so any of these ends the packet.
     */
    public final Contact resolveSender(BasePacket packet) {
        Contact sender;

        if (!packet.isFresh()) {
            Timber.e("Message packet received is too late");
            return null;
        }

        sender = Account.Companion.getInstance().roster.getContactByInwardId(packet.sequence);
        if (sender == null || sender.isDeleted()) {
            return null;
        }

        return sender;
    }

    /**
     * Posts the received-message notification on the main thread.
     *
     * @param message The message
     */
    public final void notifyOnMainThread(Message message) {
        // A Handler on the main looper runs the notification on the UI thread, whichever thread
        // called this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                QTConnectService service = QTConnectService.instance;
                service.notificationHelper.onMessageReceived(message);
            }
        });
    }

    /**
     * Builds or refreshes a file message from a type 3 entry map and queues its receive. With no
     * existing message a new one is created and treated as new. With isDuplicate true the stored
     * descriptive fields are kept and the message isn't added to the conversation again, but media
     * metadata is rewritten and the receive is queued again.
     */
    public final void createFileMessage(DataPacket decodeState, Conversation conversation, Contact contact, String uuid, Message messageObj, boolean isDuplicate) {
        if (messageObj == null) {
            // A new message starts with an empty body, and isDuplicate is forced false so every
            // field below gets filled.
            messageObj = new Message(conversation, "", 3, 5);
            messageObj.setUuid(uuid);
            isDuplicate = false;
        }

        if (!isDuplicate) {
            applyQuotedMessage(conversation, decodeState, messageObj);

            messageObj.setTimeCreation(decodeState.timestamp);
            messageObj.setTimeDeliveredOrReceived(System.currentTimeMillis());
            messageObj.setStatus(2);
            messageObj.setRead(0);
            messageObj.setRemoteQTPin(contact.qtPin);

            // Caption "M", name "n", size "s" and type "t" are all required for a new message; a
            // missing entry throws out of this method to parse's catch.
            String captionString = new String(Objects.requireNonNull(decodeState.entries.get("M")), StandardCharsets.UTF_8);
            messageObj.setCaption(captionString);

            String fileName = new String(Objects.requireNonNull(decodeState.entries.get("n")), StandardCharsets.UTF_8);
            messageObj.setFileName(fileName);

            // The "s" bytes are read as a long in ByteBuffer's default big-endian order, so at
            // least 8 bytes are needed; e.g. 00 00 00 00 00 00 04 00 gives 1024.
            ByteBuffer bf = ByteBuffer.wrap(decodeState.entries.get("s"));
            messageObj.setFileSize(bf.getLong());
            // Only the first byte of the "t" entry is used as the message type.
            messageObj.setType(Objects.requireNonNull(decodeState.entries.get("t"))[0]);
            messageObj.save();
        }

        // Media metadata is rebuilt on every call, duplicates included: thumbnail "B" is optional,
        // while key "e", nonce "o" and checksum "h" are required.
        Message.MediaMetadata mediaMetaData = new Message.MediaMetadata();

        //thumbnails
        if (decodeState.entries.containsKey("B")) {
            mediaMetaData.thumbnails = decodeState.entries.get("B");
        }

        //encryption key
        mediaMetaData.setKey(Objects.requireNonNull(decodeState.entries.get("e")));

        //nonce
        mediaMetaData.setNonce(Objects.requireNonNull(decodeState.entries.get("o")));

        //checksum
        mediaMetaData.setCheckSum(Objects.requireNonNull(decodeState.entries.get("h")));

        messageObj.setMediaMetadataData(mediaMetaData);
        // Transfer status 1 is set and saved for new and duplicate messages alike, before the
        // receive is queued.
        messageObj.setFileTransferStatus(1);
        messageObj.save();

        if (!isDuplicate) {
            conversation.addMessage(messageObj);

            QTConnectService service = QTConnectService.instance;
            service.notificationHelper.onMessageReceived(messageObj);
            updateReadState(conversation, messageObj);
        }

        try {
            // The FileMeta passed to the connectivity helper carries the file type, size, key,
            // nonce, checksum, name and caption, plus an InfoBlock parsed from the required "a"
            // entry.
            FileMeta fileMeta = new FileMeta();
            fileMeta.setRevision(messageObj.getFileType());
            fileMeta.setOffset(messageObj.fileSize);
            fileMeta.setHashB(mediaMetaData.key);
            fileMeta.setTag(mediaMetaData.nonce);
            fileMeta.setHashA(mediaMetaData.checkSum);
            String f = Objects.requireNonNull(messageObj.fileName);
            fileMeta.setFileName(f);
            String caption = messageObj.caption;
            fileMeta.setCaption(caption);
            InfoBlock infoBlockItems = new InfoBlock(52);
            byte[] byteFileAddressCard = Objects.requireNonNull(decodeState.entries.get("a"));
            infoBlockItems.parseRecords(byteFileAddressCard, true);
            fileMeta.setInfo(infoBlockItems);

            QTConnectService service = QTConnectService.instance;
            service.connectivityHelper.enqueueReceive(messageObj, fileMeta);
        } catch (Exception ex) {
            // Any failure while building or queueing the FileMeta deletes the message, removes it
            // from the conversation and sends a change notification.
            Timber.d("Message deleted for download as fresh as file name in null");
            Timber.e(ex.toString());
            messageObj.delete();
            conversation.removeMessage(messageObj);
            messageService.notifyMessageChanged(messageObj);
        }
    }

    /**
     * Stores the peer's next public key when the header carries a non-zero key id. It updates the
     * contact's secondary key if one exists, otherwise it saves a new EncryptionKey record for
     * that pin. buildAckPacket later reads this secondary key to encrypt acks.
     */
    public final void updateEncryptionKey(Conversation conversation, ChatMessage messageProto) {
        if (messageProto.keyId != 0) {
            Contact contact = conversation.loadContact();
            Timber.d("Key id " + messageProto.keyId + " for qtpin %s", contact != null ? contact.qtPin : null);
            // The contact must load here, or requireNonNull throws to the caller.
            EncryptionKey encryptionKey = messageService.messageRepository.getSecondaryEncryptionKey(Objects.requireNonNull(conversation.loadContact()).qtPin);

            if (encryptionKey == null) {
                encryptionKey = new EncryptionKey(0, "", 0, 1, new byte[32], null, 0);
                encryptionKey.setQtPin(Objects.requireNonNull(conversation.loadContact()).qtPin);
                encryptionKey.keyId = messageProto.keyId;
                byte[] byteArray = messageProto.nextEncryptionKey.toByteArray();
                encryptionKey.setPublicKey(byteArray);
                encryptionKey.save();
            } else {
                encryptionKey.keyId = messageProto.keyId;
                byte[] byteArray = messageProto.nextEncryptionKey.toByteArray();
                encryptionKey.setPublicKey(byteArray);
                encryptionKey.update();
            }
        } else {
            // With key id 0 the contact is loaded but nothing is stored.
            conversation.loadContact();
        }
    }

    /**
     * Dispatches an entry map without "P" by its UTF-8 "T" entry. "m" creates or refreshes a file
     * message with the given duplicate flag, "1" refreshes file data as a duplicate, "2" counts a
     * delivery on the message named by "R", and "r" counts a read on it. A map without "T", or
     * with any other value, is ignored.
     */
    public final void handleMessageByType(DataPacket decodeState, Conversation conversation, Contact contact,
                                           String uuid, Message messageObj, boolean isDuplicate) {
        if (decodeState.entries.containsKey("T")) {
            String type = new String(
                    Objects.requireNonNull(decodeState.entries.get("T")), StandardCharsets.UTF_8);

            byte[] byteReferredUUID;
            String referredUUID;
            switch (type) {
                case "m":
                    createFileMessage(decodeState, conversation, contact, uuid, messageObj, isDuplicate);
                    break;
                case "2":
                    byteReferredUUID = Objects.requireNonNull(decodeState.entries.get("R"));
                    referredUUID = new String(byteReferredUUID, StandardCharsets.UTF_8);
                    // The referred message is looked up in the conversation first, then in the
                    // repository. A repository hit is attached to this conversation before
                    // counting, and a miss ends the case without a change.
                    Message referredMessage = conversation.findFirstMessageByUuid(referredUUID);
                    if (referredMessage == null) {
                        referredMessage = messageService.messageRepository.getMessageByUuid(referredUUID);
                        if (referredMessage == null) {
                            break;
                        }
                        referredMessage.setConversation(conversation);
                    }
                    messageService.incrementDeliveryCount(referredMessage);
                    messageService.refreshMessages();
                    break;
                case "1":
                    // Type "1" always passes true, so no descriptive fields are written; if
                    // messageObj is null, createFileMessage still creates a fresh message and
                    // resets the flag to false.
                    createFileMessage(decodeState, conversation, contact, uuid, messageObj, true);
                    break;
                case "r":
                    byteReferredUUID = Objects.requireNonNull(decodeState.entries.get("R"));
                    referredUUID = new String(byteReferredUUID, StandardCharsets.UTF_8);
                    messageService.incrementMessageReadCount(referredUUID, conversation);
                    break;
            }
        }
    }

    /**
     * Reads a reply's parent id from "R". When an "A" entry is also present, it decodes "A" into a
     * QuotedMessage and links it to msg. Without "R", nothing is changed, even if "A" exists.
     */
    public final void applyQuotedMessage(Conversation conversation, DataPacket decodeState, Message msg) {

        if (decodeState.entries.containsKey("R")) {
            msg.parentMsgId = new String(Objects.requireNonNull(decodeState.entries.get("R")), StandardCharsets.UTF_8);
            String uuid = new String(Objects.requireNonNull(decodeState.entries.get("R")), StandardCharsets.UTF_8);

            //check the attributes to determine if it is a quoted message
            if (decodeState.entries.containsKey("A")) {
                //decode the component
                HashMap<String, byte[]> quotedMessageMap = new HashMap<>();
                ByteBuffer byteBuffer = ByteBuffer.wrap(decodeState.entries.get("A"));

                // Each pass reads one record: a one-byte key, two length bytes, then as many value
                // bytes as the length gives. A record running past the end of the buffer throws
                // BufferUnderflowException, and a repeated key keeps the last value.
                while (byteBuffer.remaining() > 0) {
                    byte[] billQualifier = new byte[1];
                    byte[] billValLength = new byte[2];

                    byteBuffer.get(billQualifier);
                    byteBuffer.get(billValLength);

                    int valueLength = a0.m4(billValLength);
                    byte[] billValue = new byte[valueLength];

                    byteBuffer.get(billValue, 0, valueLength);
                    quotedMessageMap.put(new String(billQualifier, StandardCharsets.UTF_8), billValue);
                    new String(billQualifier, StandardCharsets.UTF_8);
                }

                QuotedMessage qm = new QuotedMessage();
                qm.conversationUuid = msg.conversationUuid;

                String qmUuid = new String(Objects.requireNonNull(quotedMessageMap.get("R")), StandardCharsets.UTF_8);

                qm.setUuid(qmUuid);

                String participantQtPin = new String(Objects.requireNonNull(quotedMessageMap.get("Q")), StandardCharsets.UTF_8);

                qm.remoteQTPin = participantQtPin;

                //resolve the participant display name
                //check if we are the sender of the text
                String name;

                // The quoted sender shows as "You" when the "Q" pin equals this account's pin;
                // otherwise the conversation's display name is used.
                if (Objects.equals(participantQtPin, Account.Companion.getInstance().qtPin)) {
                    name = "You";
                } else {
                    name = conversation.resolveDisplayName();
                }

                qm.senderModel = new SenderModel(name, false);
                qm.type = Objects.requireNonNull(quotedMessageMap.get("t"))[0];

                // For types that hasValidType accepts, name "n" and caption "M" are required and
                // thumbnail "B" is optional; for other types the "M" text becomes both body and
                // display body.
                if (qm.hasValidType()) {
                    if (quotedMessageMap.get("B") != null) {
                        qm.thumbnail = quotedMessageMap.get("B");
                    }

                    qm.fileName = new String(Objects.requireNonNull(quotedMessageMap.get("n")), StandardCharsets.UTF_8);
                    qm.setCaption(new String(Objects.requireNonNull(quotedMessageMap.get("M")), StandardCharsets.UTF_8));
                } else {
                    qm.mBodyToDisplay = qm.body = new String(Objects.requireNonNull(quotedMessageMap.get("M")), StandardCharsets.UTF_8);
                }

                // The QuotedMessage is saved on its own before being linked; msg itself is saved
                // by the caller.
                qm.save();
                String quotedBody = new String(Objects.requireNonNull(quotedMessageMap.get("M")), StandardCharsets.UTF_8);
                msg.quotedMessage = qm;
            }
        }
    }

    /**
     * Gives the same result as applyQuotedMessage, but reads a version 3 header: parent id, sender
     * pin, type and content come from its QuotedMessage2 field. Nothing happens when that field is
     * null.
     */
    public final void attachQuotedFromProto(Conversation conversation, ChatMessage messageProto, Message messageObj) {
        if (messageProto.quotedMessage != null) {
            QuotedMessage2 quotedMessageProto = messageProto.getQuotedMessage();
            messageObj.parentMsgId = quotedMessageProto.parentMessageId;
            QuotedMessage quotedMessage = new QuotedMessage();
            quotedMessage.conversationUuid = messageObj.conversationUuid;
            String parentMessageId = quotedMessageProto.parentMessageId;
            quotedMessage.setUuid(parentMessageId);
            // The numeric pin is turned into a string with no padding before the comparison with
            // the account pin; e.g. 12345 becomes "12345".
            String participantQtPin = String.valueOf(quotedMessageProto.senderQtPin);
            quotedMessage.remoteQTPin = participantQtPin;
            String name;
            if (Objects.equals(participantQtPin, Account.Companion.getInstance().qtPin)) {
                name = "You";
            } else {
                name = conversation.resolveDisplayName();
            }

            quotedMessage.senderModel = new SenderModel(name , false);
            quotedMessage.type = quotedMessageProto.type;
            if (quotedMessage.hasValidType()) {
                if (quotedMessageProto.thumbnail != null) {
                    quotedMessage.thumbnail = quotedMessageProto.thumbnail.toByteArray();
                }

                quotedMessage.fileName = quotedMessageProto.fileName;
                String caption = quotedMessageProto.caption;
                quotedMessage.setCaption(caption);
            } else {
                quotedMessage.mBodyToDisplay = quotedMessage.body = quotedMessageProto.body;
            }

            quotedMessage.save();
            messageObj.quotedMessage = quotedMessage;
        }
    }

    /**
     * Handles a verified version 3 header by its type. Type 10 is a file message. Types 1 and 3
     * are answered with acks of type 2 and 4, and types 2 and 4 are those acks arriving. Type 5
     * deletes a message and type 6 relabels one. messageObj is the stored message with the
     * header's uuid, or null when none exists.
     */
    public final void processOtherTypes(ChatMessage messageProto, Conversation conversation, Message messageObj) {
        byte[] replyMessage;

        Timber.d("processOtherTypesV3 Message uuid %s and Type: %s", messageProto.messageUuid, messageProto.type);
        int type = messageProto.type;

        String uuid;

        // File messages are handled first and always return; any exception is logged and rethrown
        // to parse's inner catch.
        if (type == 10) {
            try {
                if (messageObj == null) {
                    uuid = messageProto.messageUuid;

                    // A new file message is built from the DeviceInfo fields: name becomes the
                    // media url, contents the caption, label the file name, timestamp the size and
                    // status the type.
                    Message message = new Message(conversation, "", 3, 5);
                    message.messageVersion = 3;
                    message.setUuid(uuid);
                    DeviceInfo fileMessageObject = messageProto.getFileMessage();
                    message.timeCreation = messageProto.timeCreation;
                    message.timeDeliveredOrReceived = System.currentTimeMillis();
                    message.setStatus(2);
                    message.read = 0;
                    Contact contact = Objects.requireNonNull(conversation.loadContact());
                    message.remoteQTPin = contact.qtPin;
                    attachQuotedFromProto(conversation, messageProto, message);

                    message.mediaUrl = fileMessageObject.name;
                    message.setCaption(fileMessageObject.contents);
                    message.fileName = fileMessageObject.label;
                    message.fileSize = fileMessageObject.timestamp;
                    message.type = fileMessageObject.status;
                    Message.MediaMetadata mediaMetaData = new Message.MediaMetadata();
                    // An empty blob leaves no thumbnail; key, nonce and checksum come from
                    // signature, content and nonce, in that order.
                    if (!fileMessageObject.blob.isEmpty()) {
                        mediaMetaData.thumbnails = fileMessageObject.blob.toByteArray();
                    }

                    mediaMetaData.setKey(fileMessageObject.signature.toByteArray());
                    mediaMetaData.setNonce(fileMessageObject.content.toByteArray());
                    mediaMetaData.setCheckSum(fileMessageObject.nonce.toByteArray());
                    message.mediaMetadataData = mediaMetaData;
                    message.fileTransferStatus = 1;
                    message.save();
                    conversation.addMessage(message);

                    QTConnectService service = QTConnectService.instance;
                    service.notificationHelper.onMessageReceived(message);
                    updateReadState(conversation, message);

                    // Types other than 0 and 2 are not downloaded while mobile data is active; the
                    // message stays saved with transfer status 1, but no download starts here.
                    if (message.type != 0 && message.type != 2) {
                        Application applicationInstance = QTConnectApp.instance;
                        if (AppUtils.isMobileDataActive(applicationInstance.getApplicationContext())) {
                            return;
                        }
                    }

                    messageService.mediaTransfer.download(message);
                } else {
                    // A stored message follows the same mobile data rule, and download is only
                    // called when its fileTransferStatus is not 0.
                    if (messageObj.type != 0 && messageObj.type != 2) {
                        Application applicationInstance = QTConnectApp.instance;
                        if (AppUtils.isMobileDataActive(applicationInstance.getApplicationContext())) {
                            return;
                        }
                    }

                    // download skips a message whose download is already running.
                    if (messageObj.fileTransferStatus != 0) {
                        messageService.mediaTransfer.download(messageObj);
                    }
                }
            } catch (Exception ex) {
                Timber.e(ex);

                throw ex;
            }
            return;
        }

        switch (type) {
            case 1: {
                // The peer's next key is stored first, so buildAckPacket can read it as the
                // secondary key for the reply.
                updateEncryptionKey(conversation, messageProto);

                if (messageObj != null) {
                    // A known message takes the header's delivery time, gets status 8, is saved
                    // and answered with ack type 2.
                    messageObj.timeDeliveredOrReceived = messageProto.timeDeliveredOrReceived;
                    messageObj.setStatus(8);
                    messageObj.save();

                    replyMessage = buildAckPacket(conversation, messageObj, 2);
                    Timber.d("Sending delivery confirmation ack %s", messageObj.uuid);
                    messageService.sendAckPacket(replyMessage, messageObj, conversation.loadContact());
                    messageService.notifyMessageChanged(messageObj);
                    return;
                }

                // With no stored message, an unsaved message with the header's uuid is built only
                // so the ack can be encrypted and sent; it is never added to the conversation.
                uuid = messageProto.messageUuid;
                Message message = Message.Companion.createVersionedTextWithUuid(conversation, messageProto.plainText, uuid);
                message.setUuid(messageProto.messageUuid);
                message.timeDeliveredOrReceived = messageProto.timeDeliveredOrReceived;
                message.setStatus(8);
                replyMessage = buildAckPacket(conversation, message, 2);
                Timber.d("Sending delivery confirmation ack %s", message.uuid);
                messageService.sendAckPacket(replyMessage, message, conversation.loadContact());
                return;
            }

            case 2:
                // An arriving type 2 ack sets seenConfirmationStatus 0 in memory and marks the
                // confirmation pending in the repository.
                if (messageObj != null) {
                    Timber.d("Received delivery confirmation ack %s", messageObj.uuid);
                    messageObj.seenConfirmationStatus = 0;

                    messageService.messageRepository.markSeenConfirmationPending(messageObj.uuid);
                    return;
                }

                Timber.e("Received delivery confirmation ack message is null");
                return;

            case 3: {
                // Type 3 works like type 1 for reads: the delivery and read times are copied,
                // status 9 is set and ack type 4 is sent.
                updateEncryptionKey(conversation, messageProto);

                if (messageObj != null) {
                    messageObj.timeDeliveredOrReceived = messageProto.timeDeliveredOrReceived;
                    messageObj.timeRead = messageProto.timeRead;
                    messageObj.setStatus(9);
                    messageObj.save();

                    replyMessage = buildAckPacket(conversation, messageObj, 4);

                    Timber.d("Sending read confirmation ack %s", messageObj.uuid);

                    messageService.sendAckPacket(replyMessage, messageObj, conversation.loadContact());
                    messageService.notifyMessageChanged(messageObj);

                    return;
                }

                // As with type 1, a missing message is rebuilt unsaved, now also with creation and
                // read times, only to send the ack.
                uuid = messageProto.messageUuid;
                Message message = Message.Companion.createVersionedTextWithUuid(conversation, messageProto.plainText, uuid);
                message.setUuid(messageProto.messageUuid);
                message.timeCreation = messageProto.timeCreation;
                message.timeDeliveredOrReceived = messageProto.timeDeliveredOrReceived;
                message.timeRead = messageProto.timeRead;
                message.setStatus(9);

                replyMessage = buildAckPacket(conversation, message, 4);
                Timber.d("Sending read confirmation ack %s", message.uuid);
                messageService.sendAckPacket(replyMessage, message, conversation.loadContact());
                break;
            }

            case 4:
                // An arriving type 4 ack sets seenConfirmationStatus 1 and marks the seen
                // confirmation done in the repository.
                if (messageObj != null) {
                    Timber.d("Received read confirmation ack %s", messageObj.uuid);
                    messageObj.seenConfirmationStatus = 1;

                    messageService.messageRepository.markSeenConfirmed(messageObj.uuid);
                    return;
                }

                Timber.e("Received read confirmation ack message is null");
                break;

            case 5: {
                uuid = messageProto.messageUuid;
                // The lookup uses findMessageGlobally, so only a message belonging to this
                // conversation is retracted.
                Message messageToRetract = findMessageGlobally(conversation, uuid);

                if (messageToRetract != null) {
                    // A file's local copy is deleted before the message becomes type -14 with the
                    // deleted text.
                    if (messageToRetract.isFile()) {
                        messageService.deleteLocalFile(messageToRetract);
                    }

                    messageToRetract.type = -14;
                    messageToRetract.body = "This message was deleted";
                    messageToRetract.setMBodyToDisplay("This message was deleted");
                    messageToRetract.save();
                    messageService.onMessageRetracted(conversation, messageToRetract);
                    // The delete receipt (status 6) tells the sender that the message is gone.
                    messageService.sendDeleteReceipt(conversation, messageToRetract);

                    if (messageToRetract.isRetracted()) {
                        messageService.notifyMessageChanged(messageToRetract);
                    }

                    return;
                }

                // If the message isn't found, an unsaved message with the deletion text is still
                // passed to onMessageRetracted, and a delete receipt is sent for it.
                String plainText = messageProto.plainText;
                uuid = messageProto.messageUuid;
                Message message = Message.Companion.createVersionedTextWithUuid(conversation, plainText, uuid);
                message.setUuid(messageProto.messageUuid);
                message.type = -14;
                message.body = "This message was deleted";
                message.setMBodyToDisplay("This message was deleted");
                messageService.onMessageRetracted(conversation, message);
                messageService.sendDeleteReceipt(conversation, message);

                break;
            }

            case 6: {
                // Type 6 only relabels a found message with the own-deletion text, then saves it
                // and sends a change notification; nothing happens when the message is missing.
                uuid = messageProto.messageUuid;

                Message messageToRetract = findMessageGlobally(conversation, uuid);
                if (messageToRetract != null) {
                    messageToRetract.body = "You deleted this message";
                    messageToRetract.setMBodyToDisplay("You deleted this message");
                    messageToRetract.save();

                    messageService.notifyMessageChanged(messageToRetract);
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Decodes messageId from base64 to raw bytes and builds a receipt packet of the given ack type
     * with packetGenerator. It sends the packet's bytes to the conversation's contact through the
     * transport; a conversation without a contact throws.
     */
    public final void sendVerbPacket(String messageId, Conversation conversation, int ackType) {
        byte[] msgIdData = AppUtils.decodeBase64(messageId);
        BasePacket verbsPacket = packetGenerator.buildReceiptPacket(conversation, ackType, msgIdData);
        transport.onContactCertPacket(verbsPacket.toBytes(), Objects.requireNonNull(conversation.loadContact()));
    }

    /**
     * Applies the read rule to an incoming message. An unread one is marked read and confirmed at
     * once when its conversation is the one the notification helper reports as current; otherwise
     * the unread count rises by one. An already-read message only updates the conversation.
     */
    public final void updateReadState(Conversation conversation, Message message) {
        // Version 3 and older messages follow the same rule. Version 3 also sends a change
        // notification for a read message that is retracted, and older versions save the message
        // once more after the unread branch.
        if (message.messageVersion == 3) {
            if (message.read == 0) {
                messageService.onIncomingMessage(conversation, message);
                Notifier notificationService = QTConnectService.instance.notificationHelper;

                // The comparison is by reference, so only the same Conversation instance counts as
                // the open one.
                if (notificationService.getCurrentConversation() == conversation) {
                    message.setRead(1);
                    message.setTimeRead(System.currentTimeMillis());
                    message.save();
                    messageService.updateConversation(conversation, message);
                    messageService.markConversationRead(conversation, false);
                    // Marked read above, so markConversationRead leaves it out: its read receipt goes here.
                    messageService.sendReadConfirmation(conversation, message);
                    messageService.notifyMessageChanged(message);
                } else {
                    // For example, an unread count of 4 becomes 5 and is saved with the
                    // conversation.
                    conversation.unreadCount++;
                    conversation.save();
                    messageService.notifyMessageChanged(message);
                }
            } else {
                messageService.updateConversation(conversation, message);
                if (message.isRetracted()) {
                    messageService.notifyMessageChanged(message);
                }
            }
        } else if (message.read == 0) {
            messageService.onIncomingMessage(conversation, message);
            Notifier notificationService = QTConnectService.instance.notificationHelper;

            if (notificationService.getCurrentConversation() == conversation) {
                message.setRead(1);
                message.setTimeRead(System.currentTimeMillis());
                message.save();
                messageService.updateConversation(conversation, message);
                messageService.markConversationRead(conversation, false);
                messageService.sendReadConfirmation(conversation, message);
                messageService.notifyMessageChanged(message);
            } else {
                conversation.unreadCount++;
                conversation.save();
                messageService.notifyMessageChanged(message);
            }

            message.save();
        } else {
            messageService.updateConversation(conversation, message);
        }
    }

    /**
     * Builds a version 3 error message with code -3 and type -4 carrying the reset text, and
     * always sends a session reset packet for it. The message is saved, added and announced only
     * if the conversation's latest message doesn't already have that text, so repeated resets show
     * one notice.
     */
    public final void sendSessionReset(Conversation conversation, Contact sender) {
        Message messageObj = Message.Companion.createErrorMessage(conversation, -3);
        messageObj.setMessageVersion(3);
        messageObj.setType(-4);
        messageObj.setRemoteQTPin(sender.qtPin);
        messageObj.setRead(1);
        messageObj.setBody("Your session key has been reset");
        // The uuid is built the same way as the reset notice in parse: from the message id, the
        // sender's outward id and the creation time.
        String uuid = AppUtils.encodeKeyRecord(messageObj.id, sender.outwardId, messageObj.timeCreation);
        messageObj.setUuid(uuid);
        if (!Objects.equals(conversation.getLatestMessage().body, "Your session key has been reset")) {
            messageObj.save();
            conversation.addMessage(messageObj);
            messageService.notifyMessageChanged(messageObj);
        }
        messageService.sendSessionResetPacket(messageObj);
    }

    /**
     * Encrypts an ack of the given message type with the contact's secondary key. It uses status
     * message version 12 when the contact's extended address bytes match feature 11, and version
     * 11 otherwise.
     */
    public final byte[] buildAckPacket(Conversation conversation, Message message, int messageType) {
        EncryptionKey secondaryEncryptionKey = messageService.messageRepository.getSecondaryEncryptionKey(Objects.requireNonNull(conversation.loadContact()).qtPin);
        FeatureMask featureMask = messageService.featureMask;

        Contact contact = Objects.requireNonNull(conversation.loadContact());

        int version = featureMask.matchesFeatures(contact.getExtendedAddressBytes(), 11) ? 12 : 11;

        return messageService.messageEncryptor.encryptStatusMessage(message, secondaryEncryptionKey, null, messageType, version);
    }
}
