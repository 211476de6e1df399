/*
 * Receives encrypted group chat packets, unwraps their layers and turns them into stored messages,
 * receipts and notifications. decodePacket splits raw bytes into a GroupMetaPacket. handlePacket
 * then gets the meta key from the group's OTP secret (getGroupOtpSecret, tryDecryptWithOtp), finds
 * the sender, unwraps an inner key (decryptInnerKey) and decrypts the trailer into a DataPacket. A
 * "P" entry becomes a text message; otherwise the "T" tag routes to handleTextMessage,
 * handleRecallMessage or handleFileMessage. Most paths end in notifyAndMarkRead, which either
 * marks the message read for the open conversation or counts it unread and sends a delivered
 * record.
 */
package app.group.packet2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QuotedMessage;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2_Table;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.model.group.SenderModel;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.eventbus.EventBus;
import app.group.packet.DataPacket;
import app.group.packet.GroupMetaPacket;
import app.group.packet.Packet;
import app.group.packet.SessionPacket;
import app.notify.Notifier;
import app.service.GroupDataCallbackTask;
import app.service.GroupCreateEvent;
import app.service.PacketDispatcher;

import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import k.a0.a0;
import kotlin.collections.ArraysKt;

import kotlin.collections.CollectionsKt;

/**
 * handlePacket casts its Packet to GroupMetaPacket, so it expects the object decodePacket returns;
 * any other Packet type throws ClassCastException, which handlePacket's catch only logs.
 */
public final class GroupMessageReceiver extends GroupPacketHandler {
    /**
     * Supplies the database helper, file transfer helper, packet generator and packet dispatcher
     * used while storing and acknowledging messages.
     */
    public final GroupService groupService;
    /**
     * Supplies the repository lookups for participants, sender names and messages, plus the
     * conversation state that read marking updates.
     */
    public final MessageService messageService;

    public GroupMessageReceiver(GroupService groupService, MessageService messageService) {
        this.groupService = groupService;
        this.messageService = messageService;
    }

    @Override
    public Packet decodePacket(byte[] packet, int packetSize) {
        GroupMetaPacket groupMetaPacket = new GroupMetaPacket();
        // Fixed-size header fields, then the encrypted meta block fills the rest.
        ByteBuffer wrap = ByteBuffer.wrap(packet);
        wrap.get(groupMetaPacket.memberCount);
        wrap.get(groupMetaPacket.groupId);
        byte[] bArr = new byte[wrap.remaining()];
        groupMetaPacket.encryptedMeta = bArr;
        wrap.get(bArr);
        return groupMetaPacket;
    }

    @Override
    public synchronized void handlePacket(Packet packet, GroupDetail groupDetail) {
        try {
            // An exited or removed group's topics are dropped (checked first: those groups are inactive too).
            if (groupDetail.isExited()) {
                timber.log.Timber.d("Unsubscribe to the exit group", new Object[0]);
                QTConnectService.instance.mqttConnection.unsubscribe(new String[]{groupDetail.mQTTTopic, groupDetail.mQTTTopic + "/latest"});
                return;
            }
            // Inactive groups are skipped unless their status is -6, which is let through.
            if (!groupDetail.isActive() && groupDetail.status != -6) {
                timber.log.Timber.d("Group is not active %s group status %d", groupDetail.name, groupDetail.status);
                return;
            }
            GroupMetaPacket groupMetaPacket = (GroupMetaPacket) packet;
            // The two memberCount bytes are read as an unsigned group meta version, 0 to 65535;
            // this same value selects the OTP secret and is later stored on the conversation.
            int unsignedShort = AppUtils.readUnsignedShort(groupMetaPacket.memberCount);
            timber.log.Timber.d("Group message packet groupName %s group meta version %d", groupDetail.name, unsignedShort);
            byte[] groupOtpSecret = getGroupOtpSecret(groupDetail, groupMetaPacket);
            if (groupOtpSecret == null) {
                timber.log.Timber.e("Unable to get inner data", new Object[0]);
                return;
            }
            // The meta plaintext must be parsed before the sender lookup, because the sender id
            // comes from the parsed header.
            groupMetaPacket.metaBlocks.parse(groupOtpSecret);
            GroupParticipant senderParticipant = this.messageService.messageRepository.getParticipantBySenderId(AppUtils.encodeBase64(groupMetaPacket.metaBlocks.header));
            // A packet whose sender pin equals the local account's pin is ignored, so the user's
            // own messages echoed back by the broker are not stored twice.
            if (Objects.equals(senderParticipant.QTPin, Account.Companion.getInstance().qtPin)) {
                timber.log.Timber.d("Same sender %s", senderParticipant.QTPin);
                return;
            }
            byte[] decryptInnerKey = decryptInnerKey(groupMetaPacket, senderParticipant, groupDetail);
            if (decryptInnerKey != null) {
                byte[] bArr2 = groupMetaPacket.metaBlocks.trailer;
                Objects.requireNonNull(bArr2);
                // The trailer is decrypted with the unwrapped inner key and the groupId; the
                // result is a key-to-bytes map read by every handler below.
                byte[] content = Encryption.decryptContent(bArr2, groupMetaPacket.groupId, decryptInnerKey);
                DataPacket dataPacket = new DataPacket();
                dataPacket.parse(content);
                // The conversation is created when missing and then fetched again, so the later
                // code always works on the stored instance.
                if (this.messageService.getConversation(groupDetail.groupIdentityKey) == null) {
                    this.groupService.getOrCreateConversation(groupDetail, "");
                }
                Conversation conversation = this.messageService.getConversation(groupDetail.groupIdentityKey);
                if (dataPacket.messageHashMap.containsKey("P")) {
                    byte[] bArr3 = (byte[]) dataPacket.messageHashMap.get("P");
                    Objects.requireNonNull(bArr3);
                    String str = new String(bArr3, StandardCharsets.UTF_8);
                    // The message uuid is 20 bytes: the decoded sender id, then sequence as a
                    // 4-byte int, then timestamp as an 8-byte long. With an 8-byte sender id, 8 +
                    // 4 + 8 fills it exactly; a shorter id leaves zero bytes at the end, a longer
                    // one overflows and the packet is dropped.
                    byte[] array = ByteBuffer.allocate(20).put(AppUtils.decodeBase64(senderParticipant.senderId)).putInt(dataPacket.sequence).putLong(dataPacket.timestamp).array();
                    timber.log.Timber.d("Message uuid %s and sequenceNo %d", AppUtils.encodeBase64(array), dataPacket.sequence);
                    String uuid = AppUtils.encodeBase64(array);
                    // A repeated packet produces the same uuid, so a message already in memory or
                    // the database is not stored again.
                    if (findMessageByUuid(conversation, uuid) == null) {
                        Message createText = Message.Companion.createText(conversation, str);
                        HashMap<String, String> loadQtPinNames = groupDetail.loadQtPinNames(Boolean.FALSE);
                        this.groupService.databaseHelper.replaceMentions(createText, loadQtPinNames);
                        parseQuotedMessage(dataPacket, createText, groupDetail, loadQtPinNames);
                        createText.timeCreation = dataPacket.timestamp;
                        createText.timeDeliveredOrReceived = System.currentTimeMillis();
                        createText.status = 2;
                        // read = 0 makes notifyAndMarkRead take its unread branch.
                        createText.read = 0;
                        String messageUuid = AppUtils.encodeBase64(array);
                        createText.setUuid(messageUuid);
                        createText.remoteQTPin = senderParticipant.QTPin;
                        SenderModel senderModel = this.messageService.messageRepository.getSenderModel(senderParticipant.QTPin, groupDetail.groupIdentityKey);
                        createText.setDisplayName(senderModel.name);
                        createText.isServerName = senderModel.server;
                        createText.d();
                        // The conversation's meta version is saved before the message is added, so
                        // it reflects the packet that carried the newest stored message.
                        conversation.metaVersion = AppUtils.readUnsignedShort(groupMetaPacket.memberCount);
                        conversation.save();
                        conversation.addMessage(createText);
                        // The UI update is posted to the main looper because this handler may run
                        // on a background thread.
                        new Handler(Looper.getMainLooper()).post(new MessageUpdateTask(createText));
                        notifyAndMarkRead(conversation, senderParticipant, groupDetail, createText);
                    }
                } else if (dataPacket.messageHashMap.containsKey("T")) {
                    SenderModel senderModel = this.messageService.messageRepository.getSenderModel(senderParticipant.QTPin, groupDetail.groupIdentityKey);
                    byte[] bArr4 = (byte[]) dataPacket.messageHashMap.get("T");
                    Objects.requireNonNull(bArr4);
                    String str2 = new String(bArr4, StandardCharsets.UTF_8);
                    // The type tag is matched by hash then by equals: "s" (115) goes to
                    // handleTextMessage, "r" (114) to handleRecallMessage, "m" (109) to
                    // handleFileMessage; any other tag is ignored.
                    int hashCode = str2.hashCode();
                    if (hashCode != 109) {
                        if (hashCode != 114) {
                            if (hashCode == 115 && str2.equals("s")) {
                                handleTextMessage(groupDetail, dataPacket, conversation, senderParticipant, senderModel);
                            }
                        } else if (str2.equals("r")) {
                            handleRecallMessage(groupDetail, dataPacket, conversation, senderParticipant);
                        }
                    } else if (str2.equals("m")) {
                        handleFileMessage(groupDetail, dataPacket, conversation, senderParticipant, senderModel);
                    }
                }
            } else {
                timber.log.Timber.e("Encryption key is null", new Object[0]);
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Only acts when an "R" entry is present: it sets the parent message id, and if an "A" entry
     * exists it builds the QuotedMessage from a nested key-length-value block. Required nested
     * keys ("R", "Q", "t", "M", and "n" for file types) throw NullPointerException when absent,
     * which drops the whole packet in handlePacket.
     */
    public final void parseQuotedMessage(DataPacket dataPacket, Message message, GroupDetail groupDetail, HashMap<String, String> hashMap) {
        if (dataPacket.messageHashMap.containsKey("R")) {
            byte[] bArr = (byte[]) dataPacket.messageHashMap.get("R");
            Objects.requireNonNull(bArr);
            message.parentMsgId = new String(bArr, StandardCharsets.UTF_8);
            byte[] bArr2 = (byte[]) dataPacket.messageHashMap.get("R");
            Objects.requireNonNull(bArr2);
            new String(bArr2, StandardCharsets.UTF_8);
            if (dataPacket.messageHashMap.containsKey("A")) {
                HashMap hashMap2 = new HashMap();
                byte[] bArr3 = (byte[]) dataPacket.messageHashMap.get("A");
                Objects.requireNonNull(bArr3);
                // Attachment entries: 1-byte key, 2-byte length, then the value.
                ByteBuffer wrap = ByteBuffer.wrap(bArr3);
                // Each entry consumes 3 + length bytes; for example a key byte, two length bytes
                // giving 5, then 5 value bytes take 8 bytes. A repeated key keeps the later value,
                // and a truncated entry throws BufferUnderflowException.
                while (wrap.remaining() > 0) {
                    byte[] bArr4 = new byte[1];
                    byte[] bArr5 = new byte[2];
                    wrap.get(bArr4);
                    wrap.get(bArr5);
                    int length = a0.m4(bArr5);
                    byte[] bArr6 = new byte[length];
                    wrap.get(bArr6, 0, length);
                    hashMap2.put(new String(bArr4, StandardCharsets.UTF_8), bArr6);
                    new String(bArr4, StandardCharsets.UTF_8);
                }
                QuotedMessage quotedMessage = new QuotedMessage();
                quotedMessage.conversationUuid = message.conversationUuid;
                Object obj = hashMap2.get("R");
                Objects.requireNonNull(obj);
                quotedMessage.setUuid(new String((byte[]) obj, StandardCharsets.UTF_8));
                Object obj2 = hashMap2.get("Q");
                Objects.requireNonNull(obj2);
                quotedMessage.remoteQTPin = new String((byte[]) obj2, StandardCharsets.UTF_8);
                quotedMessage.senderModel = this.messageService.messageRepository.getSenderModel(quotedMessage.remoteQTPin, groupDetail.groupIdentityKey);
                // The quoted type is only the first byte of the "t" value, which decides between
                // the file fields and a plain body below.
                quotedMessage.type = ((byte[]) hashMap2.get("t"))[0];
                if (quotedMessage.hasValidType()) {
                    if (((byte[]) hashMap2.get("B")) != null) {
                        quotedMessage.thumbnail = (byte[]) hashMap2.get("B");
                    }
                    Object obj3 = hashMap2.get("n");
                    Objects.requireNonNull(obj3);
                    quotedMessage.fileName = new String((byte[]) obj3, StandardCharsets.UTF_8);
                    Object obj4 = hashMap2.get("M");
                    Objects.requireNonNull(obj4);
                    quotedMessage.setCaption(new String((byte[]) obj4, StandardCharsets.UTF_8));
                } else {
                    Object obj5 = hashMap2.get("M");
                    Objects.requireNonNull(obj5);
                    quotedMessage.body = new String((byte[]) obj5, StandardCharsets.UTF_8);
                }
                quotedMessage.d();
                Object obj6 = hashMap2.get("M");
                Objects.requireNonNull(obj6);
                new String((byte[]) obj6, StandardCharsets.UTF_8);
                // The display body links mentions using the pin-to-name map passed in by the
                // caller.
                quotedMessage.mBodyToDisplay = this.groupService.databaseHelper.linkMentions(quotedMessage.body, hashMap, new ArrayList());
                message.quotedMessage = quotedMessage;
            }
        }
    }

    /**
     * Returns the first candidate key that decrypts the meta, or null if none does. Each period
     * number is the current millis divided by the 4-day period (345,600,000 ms); the period before
     * and the one after are tried too, for clocks on either side of a boundary. The hash input is the secret
     * followed by that number as 8 big-endian bytes, and the first 32 bytes of the hash form the
     * key.
     */
    public final byte[] tryDecryptWithOtp(byte[] groupSecret, GroupMetaPacket groupMetaPacket) {
        // Three keys are derived and tried in order: current, previous, then next period. For
        // example, at 1,000,000,000 ms the period number is 2 (1,000,000,000 / 345,600,000), so 2,
        // 1 and 3 are hashed.
        ArrayList<byte[]> arrayList = new ArrayList<>();
        // Candidate keys: hash of the group secret and the current, previous and next 4-day period number.
        long currentTimeMillis = System.currentTimeMillis() / TimeUnit.MILLISECONDS.convert(4L, TimeUnit.DAYS);
        byte[] array = AppUtils.sha256(ByteBuffer.allocate(groupSecret.length + 8).put(groupSecret).put(ByteBuffer.allocate(8).putLong(currentTimeMillis).array()).array());
        arrayList.add(CollectionsKt.toByteArray(ArraysKt.take(array, 32)));
        long minusOnePeriod = currentTimeMillis - 1;
        byte[] array2 = AppUtils.sha256(ByteBuffer.allocate(groupSecret.length + 8).put(groupSecret).put(ByteBuffer.allocate(8).putLong(minusOnePeriod).array()).array());
        arrayList.add(CollectionsKt.toByteArray(ArraysKt.take(array2, 32)));
        long plusOnePeriod = currentTimeMillis + 1;
        byte[] array3 = AppUtils.sha256(ByteBuffer.allocate(groupSecret.length + 8).put(groupSecret).put(ByteBuffer.allocate(8).putLong(plusOnePeriod).array()).array());
        arrayList.add(CollectionsKt.toByteArray(ArraysKt.take(array3, 32)));
        for (byte[] bArr : arrayList) {
            // A failed decrypt throws; it is swallowed so the next candidate is tried, and the
            // first key that succeeds returns at once.
            try {
                byte[] bArr2 = groupMetaPacket.encryptedMeta;
                Objects.requireNonNull(bArr2);
                // The first 8 bytes of groupId and the raw meta version bytes are passed along
                // with the candidate key, so a packet whose header bytes were altered fails for
                // every key.
                return Encryption.decryptAead(bArr2, CollectionsKt.toByteArray(ArraysKt.take(groupMetaPacket.groupId, 8)), groupMetaPacket.memberCount, bArr);
            } catch (Exception unused) {
            }
        }
        return null;
    }

    /**
     * Searches the conversation's loaded messages first and only then asks the database, so recent
     * messages are found without a query; null means the uuid is unknown.
     */
    public final Message findMessageByUuid(Conversation conversation, String str) {
        for (Message message : conversation.getMessages()) {
            if (Objects.equals(message.uuid, str)) {
                return message;
            }
        }
        return this.groupService.databaseHelper.getMessageByUuid(str);
    }

    /**
     * Only groups with groupVersion 2 are handled; any other version is logged to Timber and
     * Crashlytics and returns null. When the packet's meta version equals the latest stored one,
     * that version's secret is used directly.
     */
    public final byte[] getGroupOtpSecret(GroupDetail groupDetail, GroupMetaPacket groupMetaPacket) {
        byte[] tryDecryptWithOtp = null;
        if (groupDetail.groupVersion == 2) {
            int packetMetaVersion = AppUtils.readUnsignedShort(groupMetaPacket.memberCount);
            GroupMetaVersionInfoV2 versionInfo = QTConnectService.instance.groupStore.getLatestGroupMetaVersion(groupDetail.groupIdentityKey);
            timber.log.Timber.d("Meta version for " + versionInfo.metaVersion + " for " + groupDetail.groupIdentityKey, new Object[0]);
            int metaVersion = versionInfo.metaVersion;
            // Example: stored version 3, packet version 5 requests fresh group data, then looks
            // for stored rows for version 5; if none exist yet, null is returned and the packet is
            // dropped. Stored 5, packet 3 skips the request and tries version 3's stored secret.
            if (metaVersion != packetMetaVersion) {
                if (packetMetaVersion > metaVersion) {
                    // The packet is newer than the stored group meta: request fresh group data.
                    EventBus eventBus = GroupDataService.eventBus;
                    String str = groupDetail.groupIdentityKey;
                    GroupDataCallbackTask callbackTask = new GroupDataCallbackTask(str, null, null, null);
                    GroupCreateEvent requestTask = new GroupCreateEvent(str, callbackTask);
                    // The bus is started before its handler is used, so the post has a handler to
                    // run on.
                    eventBus.ensureStarted();
                    eventBus.handler.post(requestTask);
                }
                String str2 = groupDetail.groupIdentityKey;
                t_2 select = new t_2(new e.l.a.a.f.f.a0.a[0]);
                k_2 from = new k_2<>(select, GroupMetaVersionInfoV2.class);
                s_2[] conditions = {GroupMetaVersionInfoV2_Table.group_identity_key.c(str2)};
                y query = new y(from, conditions);
                e.l.a.a.f.f.p_2 versionCondition = GroupMetaVersionInfoV2_Table.group_meta_data_version.c(packetMetaVersion);
                query.s.E("AND", versionCondition);
                List list = query.o();
                if (!list.isEmpty()) {
                    for (GroupMetaVersionInfoV2 groupMetaVersionInfoV2 : (List<GroupMetaVersionInfoV2>) list) {
                        // Once one row's secret decrypts the meta, the remaining rows are skipped.
                        if (tryDecryptWithOtp == null) {
                            Objects.requireNonNull(groupMetaVersionInfoV2);
                            byte[] bArr = groupMetaVersionInfoV2.groupOTPSecret;
                            Objects.requireNonNull(bArr);
                            tryDecryptWithOtp = tryDecryptWithOtp(bArr, groupMetaPacket);
                        }
                    }
                }
                return tryDecryptWithOtp;
            }
            byte[] bArr2 = versionInfo.groupOTPSecret;
            Objects.requireNonNull(bArr2);
            return tryDecryptWithOtp(bArr2, groupMetaPacket);
        }
        String str3 = "Message processing Group format version wrong " + groupDetail + " for group " + groupDetail.groupIdentityKey + " for user " + Account.Companion.getInstance().qtPin + " meta version " + groupDetail.groupVersion;
        timber.log.Timber.d(str3, new Object[0]);
        FirebaseCrashlytics.getInstance().log(str3);
        return null;
    }

    /**
     * Every meta block is tried with the sender's session key, the local member private key and
     * the groupId; failed blocks are ignored. If several blocks decrypt, the last one's result is
     * returned; if none do, the result is null and handlePacket logs a null key.
     */
    public final byte[] decryptInnerKey(GroupMetaPacket groupMetaPacket, GroupParticipant groupParticipant, GroupDetail groupDetail) {
        Iterator<byte[]> it = groupMetaPacket.metaBlocks.blocks.iterator();
        byte[] bArr = null;
        while (it.hasNext()) {
            byte[] next = it.next();
            try {
                byte[] bArr2 = groupParticipant.membershipCard.sessionKey;
                byte[] bArr3 = groupDetail.ownMembershipPrivateKey;
                Objects.requireNonNull(bArr3);
                bArr = Encryption.decryptMemberKey(bArr2, bArr3, next, groupMetaPacket.groupId);
            } catch (Exception unused) {
            }
        }
        return bArr;
    }

    /**
     * Handles the "s" tag: the "M" text becomes a status message of type -13 attributed to the
     * sender.
     */
    public final void handleTextMessage(GroupDetail groupDetail, DataPacket dataPacket, Conversation conversation, GroupParticipant groupParticipant, SenderModel senderModel) {
        if (!dataPacket.messageHashMap.containsKey("M")) {
            timber.log.Timber.e("Data doesn't content message tag", new Object[0]);
            return;
        }
        byte[] bArr = (byte[]) dataPacket.messageHashMap.get("M");
        Objects.requireNonNull(bArr);
        String str2 = new String(bArr, StandardCharsets.UTF_8);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        GroupService groupService = this.groupService;
        String str3 = groupParticipant.QTPin;
        Objects.requireNonNull(str3);
        Message statusMessage = groupService.createOutgoingMessage(conversation, str3, str2, -13);
        statusMessage.remoteQTPin = groupParticipant.QTPin;
        statusMessage.setDisplayName(senderModel.name);
        // The message is only saved and added when its text differs from the last displayable
        // message's body, which keeps an identical repeat from being shown twice;
        // notifyAndMarkRead still runs in both cases.
        if (!Objects.equals(conversation.getLastDisplayableMessage().body, str2)) {
            statusMessage.d();
            conversation.addMessage(statusMessage);
        }
        notifyAndMarkRead(conversation, groupParticipant, groupDetail, statusMessage);
    }

    /**
     * Uses the same 20-byte uuid as text messages. For a known uuid it only retries the download
     * when fileTransferStatus is non-zero; otherwise it builds a new file message from the data
     * packet.
     */
    public final void handleFileMessage(GroupDetail groupDetail, DataPacket dataPacket, Conversation conversation, GroupParticipant groupParticipant, SenderModel senderModel) {
        byte[] array = ByteBuffer.allocate(20).put(AppUtils.decodeBase64(groupParticipant.senderId)).putInt(dataPacket.sequence).putLong(dataPacket.timestamp).array();
        String uuid = AppUtils.encodeBase64(array);
        Message findMessageByUuid = findMessageByUuid(conversation, uuid);
        if (findMessageByUuid != null) {
            int i = findMessageByUuid.type;
            // Types 0 and 2 download on any connection; other types are not downloaded while
            // mobile data is active.
            if (i != 0 && i != 2) {
                Application application = QTConnectApp.instance;
                if (AppUtils.isMobileDataActive(application.getApplicationContext())) {
                    return;
                }
            }
            if (findMessageByUuid.fileTransferStatus != 0) {
                this.groupService.fileTransferHelper.download(findMessageByUuid);
            }
            return;
        }
        Message createEmpty = Message.Companion.createEmpty(conversation);
        createEmpty.timeCreation = dataPacket.timestamp;
        createEmpty.timeDeliveredOrReceived = System.currentTimeMillis();
        createEmpty.status = 2;
        createEmpty.read = 0;
        String messageUuid = AppUtils.encodeBase64(array);
        createEmpty.setUuid(messageUuid);
        createEmpty.remoteQTPin = groupParticipant.QTPin;
        HashMap<String, String> loadQtPinNames = groupDetail.loadQtPinNames(Boolean.FALSE);
        this.groupService.databaseHelper.replaceMentions(createEmpty, loadQtPinNames);
        parseQuotedMessage(dataPacket, createEmpty, groupDetail, loadQtPinNames);
        // "F", "M", "n", "s", "t", "e", "o" and "h" are required and throw when absent; only the
        // "B" thumbnail is optional.
        byte[] bArr = (byte[]) dataPacket.messageHashMap.get("F");
        Objects.requireNonNull(bArr);
        createEmpty.mediaUrl = new String(bArr, StandardCharsets.UTF_8);
        byte[] bArr2 = (byte[]) dataPacket.messageHashMap.get("M");
        Objects.requireNonNull(bArr2);
        createEmpty.setCaption(new String(bArr2, StandardCharsets.UTF_8));
        byte[] bArr3 = (byte[]) dataPacket.messageHashMap.get("n");
        Objects.requireNonNull(bArr3);
        createEmpty.fileName = new String(bArr3, StandardCharsets.UTF_8);
        byte[] bArr4 = (byte[]) dataPacket.messageHashMap.get("s");
        Objects.requireNonNull(bArr4);
        // "s" must hold at least 8 bytes, read as a big-endian long size; "t" must hold at least
        // 2, read as a short type.
        createEmpty.fileSize = ByteBuffer.wrap(bArr4).getLong();
        byte[] bArr5 = (byte[]) dataPacket.messageHashMap.get("t");
        Objects.requireNonNull(bArr5);
        createEmpty.type = ByteBuffer.wrap(bArr5).getShort();
        Message.MediaMetadata mediaMetadata = new Message.MediaMetadata();
        if (dataPacket.messageHashMap.containsKey("B")) {
            byte[] bArr6 = (byte[]) dataPacket.messageHashMap.get("B");
            Objects.requireNonNull(bArr6);
            mediaMetadata.thumbnails = bArr6;
        }
        byte[] bArr7 = (byte[]) dataPacket.messageHashMap.get("e");
        Objects.requireNonNull(bArr7);
        mediaMetadata.setKey(bArr7);
        byte[] bArr8 = (byte[]) dataPacket.messageHashMap.get("o");
        Objects.requireNonNull(bArr8);
        mediaMetadata.setNonce(bArr8);
        byte[] bArr9 = (byte[]) dataPacket.messageHashMap.get("h");
        Objects.requireNonNull(bArr9);
        mediaMetadata.setCheckSum(bArr9);
        createEmpty.mediaMetadataData = mediaMetadata;
        createEmpty.setDisplayName(senderModel.name);
        createEmpty.isServerName = senderModel.server;
        // The message is saved with fileTransferStatus 1 before the download starts, so the
        // notification and the read logic see it even if no download begins.
        createEmpty.fileTransferStatus = 1;
        createEmpty.d();
        conversation.addMessage(createEmpty);
        QTConnectService instance = QTConnectService.instance;
        instance.notificationHelper.onMessageReceived(createEmpty);
        notifyAndMarkRead(conversation, groupParticipant, groupDetail, createEmpty);
        int i2 = createEmpty.type;
        if (i2 != 0 && i2 != 2) {
            Application application = QTConnectApp.instance;
            if (AppUtils.isMobileDataActive(application.getApplicationContext())) {
                return;
            }
        }
        this.groupService.fileTransferHelper.download(createEmpty);
    }

    /**
     * Only runs when an "R" entry names the target uuid. The message is looked up in the loaded
     * messages, then the stored conversation, then the repository.
     */
    public final void handleRecallMessage(GroupDetail groupDetail, DataPacket dataPacket, Conversation conversation, GroupParticipant groupParticipant) {
        if (dataPacket.messageHashMap.containsKey("R")) {
            byte[] bArr = (byte[]) dataPacket.messageHashMap.get("R");
            Objects.requireNonNull(bArr);
            String str = new String(bArr, StandardCharsets.UTF_8);
            Iterator<Message> it = conversation.getMessages().iterator();
            Message message = null;
            while (true) {
                if (it.hasNext()) {
                    Message next = it.next();
                    if (Objects.equals(next.uuid, str)) {
                        message = next;
                        break;
                    }
                } else {
                    Conversation storedConversation = this.messageService.getConversation(conversation.uuid);
                    message = (storedConversation == null || (message = storedConversation.findFirstMessageByUuid(str)) == null) ? this.messageService.messageRepository.getMessageByUuid(str) : message;
                    break;
                }
            }
            // A recall only applies when the stored message's sender pin equals the recalling
            // participant's pin, so one member cannot delete another member's message.
            if (message != null && Objects.equals(message.remoteQTPin, groupParticipant.QTPin)) {
                if (message.isFile()) {
                    a0.G1(message).delete();
                }
                // The message is kept but turned into type -14 with a fixed placeholder body, then
                // saved and announced.
                message.type = -14;
                message.body = "This message was deleted";
                message.setMBodyToDisplay("This message was deleted");
                message.d();
                notifyAndMarkRead(conversation, groupParticipant, groupDetail, message);
            }
        }
    }

    /**
     * For an unread message: if this conversation is the one currently open, it is marked read
     * with the current time, saved, confirmed as displayed and the conversation marked read.
     * Otherwise the unread count rises and a delivered record is sent. An already read message
     * only gets a display confirmation, plus a change notice when retracted.
     */
    public final void notifyAndMarkRead(Conversation conversation, GroupParticipant groupParticipant, GroupDetail groupDetail, Message message) {
        GroupParticipant ownGroupParticipant = this.messageService.messageRepository.getGroupParticipant(Account.Companion.getInstance().qtPin, groupDetail.groupIdentityKey);
        if (message.read == 0) {
            QTConnectService instance = QTConnectService.instance;
            Notifier notificationHelper = instance.notificationHelper;
            // The open-conversation check compares object identity, so it only matches when the
            // notifier holds this same Conversation instance.
            if (notificationHelper.getCurrentConversation() == conversation) {
                message.read = 1;
                message.timeRead = System.currentTimeMillis();
                message.d();
                this.groupService.sendDisplayConformation(message);
                this.messageService.markConversationRead(conversation, false);
                this.messageService.notifyMessageChanged(message);
                return;
            }
            conversation.unreadCount++;
            conversation.save();
            // The delivered record is built from the local user's own participant entry, fetched
            // at the start of the method.
            SessionPacket buildDeliveredRecord = this.groupService.packetGenerator.buildDeliveredRecord(message, ownGroupParticipant);
            byte[] bytes = buildDeliveredRecord.toBytes();
            byte[] bArr = buildDeliveredRecord.prependHeader(bytes);
            PacketDispatcher packetDispatcher = this.groupService.packetService;
            byte[] bArr2 = groupParticipant.membershipCard.macTag;
            // The target string comes from the sender's membership card macTag read as UTF-8 with
            // NUL characters removed, so padding zero bytes do not end up in it.
            packetDispatcher.onPayload(bArr, new String(bArr2, StandardCharsets.UTF_8).replace(String.valueOf((char) 0), ""), null);
            this.messageService.notifyMessageChanged(message);
        } else {
            this.groupService.sendDisplayConformation(message);
            if (message.isRetracted()) {
                this.messageService.notifyMessageChanged(message);
            }
        }
    }
}
