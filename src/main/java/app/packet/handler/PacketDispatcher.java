/*
 * Routes decoded packets to their handlers. One-to-one packets go through dispatchPacket, which
 * reduces a 16-bit type to a handler choice, calls that handler's parse and then notifies the
 * ContactPositionListeners in handlers. Group packets from MQTT topics go through
 * handleGroupPacket, which picks a GroupPacketHandler by slot and notifies the
 * GroupDetailListeners in topicListeners. handleSignedMessage checks a server command against the
 * active server certificate and acts on it. Every handler is built once in the constructor around
 * the shared transport, packet factory and services.
 */
package app.packet.handler;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.utis.Encryption;

import app.bitmask.FeatureMask;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.EventBus;
import app.group.message.PacketFactory;
import app.listener.ContactPositionListener;
import app.listener.group.GroupDetailListener;
import app.group.packet2.GroupAcceptHandler;
import app.group.packet2.GroupDataHandler;
import app.group.packet2.GroupMessageReceiver;
import app.group.packet2.GroupPacketHandler;
import app.group.packet2.GroupReceiptHandler;
import app.service.ContactBackup;
import app.service.GroupDataCallbackTask;
import app.service.KeyUpdater;
import app.service.MqttTransport;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.KeyValueBlock;
import app.group.packet.Packet;

import kotlin.collections.ArraysKt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Routes raw packet byte arrays to the handler for their packet type.
 *
 * Handles two categories:
 * 1. Contact (1:1) packets, each type mapped to a PacketHandler.
 * 2. Group packets received on MQTT topics, mapped to a GroupPacketHandler.
 *
 * Also handles signed server messages.
 */
public class PacketDispatcher {
    public final MessageService messageService;
    public final PacketFactory packetGenerator;

    public final PacketHandler chatHandler;
    public final PacketHandler conversationHandler;
    public final PacketHandler typingHandler;
    public final PacketHandler statusHandler;
    public final PacketHandler deliveryHandler;
    public final PacketHandler chatStateHandler;
    public final PacketHandler presenceHandler;
    public final PacketHandler certificateHandler;
    public final PacketHandler pingHandler;
    public final PacketHandler receiptHandler;
    public final PacketHandler ackHandler;
    public final PacketHandler contactStatusHandler;
    public final PacketHandler groupInfoHandler;
    public final PacketHandler groupMemberHandler;
    public final GroupPacketHandler groupHandler;
    public final GroupPacketHandler groupTopicHandler;
    public final GroupPacketHandler topicHandler;
    public final PacketHandler groupCallHandler;
    public final PacketHandler groupFileHandler;

    /**
     * dispatchPacket notifies these in list order, with the reduced type, for each handled packet
     * from a contact that is not deleted.
     */
    public final ArrayList<ContactPositionListener> handlers = new ArrayList<>();
    /**
     * Notified only for group packets whose group is known.
     */
    public final ArrayList<GroupDetailListener> topicListeners = new ArrayList<>();
    /**
     * Supplies the group service whose packet service receives the slot and position after each
     * signed message.
     */
    public final GroupServiceHolder sessionHandler;
    public final byte[][] chunks = new byte[20][];
    public int chunkCount = 0;

    public PacketDispatcher(PacketListener packetTransport, PacketFactory packetGenerator,
                            MessageService messageService, FeatureMask ioState,
                            GroupService groupService, ContactBackup roster) {
        this.packetGenerator = packetGenerator;
        this.messageService = messageService;
        // The switch in dispatchPacket, not these field names, decides which types each handler
        // gets: statusHandler holds the ContactStatusHandler for types 5 and 6, and
        // contactStatusHandler serves type 11.
        this.chatHandler = new ContactRequestHandler(packetTransport, packetGenerator, messageService, roster);
        this.conversationHandler = new ContactVerifyHandler(packetTransport, packetGenerator, messageService);
        this.typingHandler = new ConversationKeyHandler(packetTransport, packetGenerator, messageService);
        this.statusHandler = new ContactStatusHandler(packetTransport, packetGenerator, messageService);
        this.deliveryHandler = new MessagePacketHandler(packetTransport, packetGenerator, messageService, ioState);
        this.chatStateHandler = new ChatStateHandler(packetTransport, packetGenerator, messageService);
        this.presenceHandler = new CommandPacketHandler(packetTransport, packetGenerator);
        this.certificateHandler = new ChannelMessageHandler(packetTransport, packetGenerator);
        this.pingHandler = new AcknowledgeHandler(packetTransport, packetGenerator);
        this.receiptHandler = new LocalAddressHandler(packetTransport, packetGenerator);
        this.ackHandler = new ContactAckHandler(packetTransport, packetGenerator);
        this.contactStatusHandler = new ConversationAckHandler(packetTransport, packetGenerator, messageService);
        this.groupInfoHandler = new GroupInviteHandler(groupService, packetTransport, packetGenerator);
        this.groupMemberHandler = new GroupMembershipHandler(groupService, packetTransport, packetGenerator);
        this.groupHandler = new GroupMessageReceiver(groupService, messageService);
        this.groupTopicHandler = new GroupReceiptHandler(groupService, messageService);
        this.topicHandler = new GroupDataHandler(groupService);
        // The qualified name selects the app.group.packet2 class, which differs from the
        // unqualified GroupInviteHandler used for type 41.
        this.groupCallHandler = new app.group.packet2.GroupInviteHandler(groupService, packetTransport, packetGenerator);
        this.groupFileHandler = new GroupAcceptHandler(groupService, packetTransport, packetGenerator);
        this.sessionHandler = new GroupServiceHolder(groupService);
    }

    /**
     * Strips the preamble header from a raw packet byte array.
     *
     * Wire format: [1 byte: header_length][header_length bytes: header][body]
     */
    public final byte[] stripHeader(byte[] packetData) {
        ByteBuffer buffer = ByteBuffer.wrap(packetData);
        byte[] lengthByte = new byte[1];
        buffer.get(lengthByte);
        // Masking reads the length as unsigned, so a header is 0 to 255 bytes; 0xC8 gives 200, not
        // -56.
        int headerLen = lengthByte[0] & 0xff;
        byte[] header = new byte[headerLen];
        // The header bytes are read only to move past them: [3, a, b, c, x, y] yields the body [x,
        // y]. An input shorter than 1 + headerLen throws BufferUnderflowException, and so does an
        // empty array at the length read.
        buffer.get(header, 0, headerLen);
        int remaining = buffer.remaining();
        byte[] body = new byte[remaining];
        buffer.get(body, 0, remaining);
        return body;
    }

    // Dispatches a single unwrapped packet byte array to the correct
    // PacketHandler based on the packet type ID.
    public final void dispatchPacket(byte[] packetBody, boolean skipTimestampCheck) {
        // copyOfRange pads with zeros when the body is shorter than two bytes, so an empty body
        // gives type 0 and lands in the unknown-type branch.
        byte[] typeBytes = Arrays.copyOfRange(packetBody, 0, 2);
        // The two bytes are read big-endian as an unsigned short and reduced modulo 127, so
        // several raw ids share a handler: 0x0085 (133) gives 6 and 0x0005 gives 5, and both reach
        // statusHandler.
        int type = (ByteBuffer.wrap(typeBytes).getShort() & 0xFFFF) % 127;

        PacketHandler handler;
        switch (type) {
            case 2:
            case 3:
                handler = chatHandler;
                break;
            case 4:
                handler = conversationHandler;
                break;
            case 5:
            case 6:
                handler = statusHandler;
                break;
            case 7:
            case 8:
            case 9:
                handler = typingHandler;
                break;
            case 10:
                handler = chatStateHandler;
                break;
            case 11:
                handler = contactStatusHandler;
                break;
            case 12:
                handler = presenceHandler;
                break;
            case 14:
                handler = certificateHandler;
                break;
            case 15:
                handler = pingHandler;
                break;
            case 30:
                handler = receiptHandler;
                break;
            case 31:
                handler = ackHandler;
                break;
            case 41:
                handler = groupInfoHandler;
                break;
            case 42:
                handler = groupMemberHandler;
                break;
            case 43:
                handler = groupCallHandler;
                break;
            case 44:
                handler = groupFileHandler;
                break;
            default:
                Object[] objArr = {Integer.valueOf(type)};
                timber.log.Timber.e("Unknown packet type %d", objArr);
                handler = null;
                break;
        }

        if (handler == null) return;

        // parse receives the reduced type and returns the sender for every fresh packet, including
        // one whose signature failed.
        Contact contact = handler.parse(packetBody, type);
        if (contact != null) {
            // parse has already skipped applyPacket for a deleted contact; such a contact is sent
            // a type 5 status packet built with the account's key-exchange packet, and the
            // listeners are skipped. Types 4 and 30 get no such reply.
            if (contact.isDeleted() && type != 4 && type != 30) {
                Account account = Account.instance;
                BasePacket peer = this.packetGenerator.buildStatusPacket(contact, 5, account, account.buildKeyExchangePacket());
                this.messageService.sendFriendPacket(peer.toBytes(), contact, false);
                return;
            }

            // When the flag is true, a profile update for the contact is requested before the
            // listeners run.
            if (skipTimestampCheck) {
                QTConnectService.instance.requestProfileUpdate(contact);
            }

            for (ContactPositionListener handler2 : this.handlers) {
                handler2.onContactAt(contact, type);
            }
        }
    }

    // Handles a signed server message (group manifesto update, update notice,
    // restart, info/key refresh, debug flag). Verifies the server signature
    // before processing.
    public final void handleSignedMessage(byte[] encoded, int slot, int position) {
        GroupServiceHolder holder = this.sessionHandler;
        try {
            // The whole buffer is parsed for the command fields, while the signature check uses
            // the split: the first 64 bytes are the signature and the rest is the signed data. A
            // buffer shorter than 64 bytes makes the split throw, and the catch below handles it.
            KeyValueBlock signatureCertificate = new KeyValueBlock(encoded);
            byte[] signature = ArraysKt.copyOfRange(encoded, 0, 64);
            byte[] packet = ArraysKt.copyOfRange(encoded, 64, encoded.length);

            KeyValueBlock serverCert = Account.Companion.getInstance().activeServerCertificate;
            byte[] serverVerifier = null;
            // With no active certificate or no entries, the verifier stays null and is passed to
            // verifySignature as null.
            if (serverCert != null && serverCert.entries != null) {
                serverVerifier = (byte[]) serverCert.entries.get("V");
            }
            // Commands run only after verification succeeds; a failed check skips them but the
            // status is still reported below.
            if (Encryption.verifySignature(packet, signature, serverVerifier)) {
                // The O entry holds the command name as UTF-8 text, and a name that matches no
                // branch does nothing; a missing entry makes new String throw, which is caught
                // below.
                byte[] cmdBytes = (byte[]) signatureCertificate.entries.get("O");
                String command = new String(cmdBytes, StandardCharsets.UTF_8);
                if (command.equals("manifesto_update")) {
                    byte[] groupHex = (byte[]) signatureCertificate.entries.get("R");
                    String groupPublicKeyHex = new String(groupHex, StandardCharsets.UTF_8);
                    byte[] versionBytes = (byte[]) signatureCertificate.entries.get("V");
                    String version = new String(versionBytes, StandardCharsets.UTF_8);
                    // R is hex text, which is converted to bytes and then to URL-safe Base64 to
                    // form the key for the group-detail lookup.
                    GroupDetail groupDetail = QTConnectService.instance.groupStore.getGroupDetail(AppUtils.encodeUrlSafeBase64(AppUtils.hexToBytes(groupPublicKeyHex)));
                    if (groupDetail != null) {
                        String identityKey = groupDetail.groupIdentityKey;
                        // Only a version that is not yet stored triggers the task; version "12"
                        // with boardingVersionHint 0 sets the hint to 11 before queuing.
                        if (QTConnectService.instance.groupStore.getGroupMetaVersionInfo(identityKey, Integer.parseInt(version)) == null) {
                            if (groupDetail.boardingVersionHint == 0) {
                                groupDetail.boardingVersionHint = Integer.parseInt(version) - 1;
                                groupDetail.save();
                            }
                            // Queue a group data task for this group on the group data handler thread
                            EventBus groupDataQueue = GroupDataService.instance;
                            GroupDataCallbackTask task = new GroupDataCallbackTask(identityKey, null, null, null);
                            groupDataQueue.ensureStarted();
                            groupDataQueue.handler.post(task);
                        } else {
                            Object[] objArr = {version, groupPublicKeyHex};
                            timber.log.Timber.d("Already have meta data %s for %s", objArr);
                        }
                    } else {
                        Object[] objArr2 = {groupPublicKeyHex};
                        timber.log.Timber.d("Unknown group %s", objArr2);
                    }
                } else if (command.equals("update_available")) {
                    byte[] latestMajorBytes = (byte[]) signatureCertificate.entries.get("M");
                    String latestMajorVersionStr = new String(latestMajorBytes, StandardCharsets.UTF_8);
                    byte[] currentVersionBytes = (byte[]) signatureCertificate.entries.get("C");
                    String currentVersionStr = new String(currentVersionBytes, StandardCharsets.UTF_8);
                    // Both values are compared with the fixed 189: C above it sets flag 1, and M
                    // above it sets flags 1 and 2. For example, C "190" with M "189" sets only
                    // flag 1, while both above 189 can show the notification twice.
                    if (189 < Integer.parseInt(currentVersionStr)) {
                        Account.Companion.getInstance().setUpdateFlag(1);
                        Account.Companion.getInstance().save();
                        if (Account.Companion.getInstance().isUpdateFlagSet(1)) {
                            QTConnectService pbService = QTConnectService.instance;
                            pbService.notificationHelper.showUpdateNotification();
                        }
                    }
                    if (189 < Integer.parseInt(latestMajorVersionStr)) {
                        Account.Companion.getInstance().setUpdateFlag(1);
                        Account.Companion.getInstance().setUpdateFlag(2);
                        Account.Companion.getInstance().save();
                        if (Account.Companion.getInstance().isUpdateFlagSet(1)) {
                            QTConnectService pbService2 = QTConnectService.instance;
                            pbService2.notificationHelper.showUpdateNotification();
                        }
                    }
                } else if (command.equals("restart_app")) {
                    Application pbApp = QTConnectApp.instance;
                    Context appContext = pbApp.getApplicationContext();
                    Application pbApp2 = QTConnectApp.instance;
                    // ProcessPhoenix restarts the app process with an intent for MainActivity.
                    ProcessPhoenix.triggerRebirth(appContext, new Intent(pbApp2.getApplicationContext(), MainActivity.class));
                } else if (command.equals("update_info")) {
                    new KeyUpdater().fetchServerInfo(Account.Companion.getInstance(), null);
                } else if (command.equals("update_key")) {
                    new KeyUpdater().ensureKeysUpToDate(Account.Companion.getInstance(), null);
                } else if (command.equals("enable_debug")) {
                    AppConfig.useCache = true;
                }
            }
            // The status is reported on the success path and again in the catch, including when
            // verification failed, so each call reports the slot and position once unless the
            // exception is thrown by this call itself.
            holder.groupService.packetService.onStatusChanged(slot, position);
        } catch (Exception e) {
            // Any Exception, such as a missing entry, a non-numeric version or bad hex, is logged
            // and not passed on.
            String str = e.toString();
            timber.log.Timber.e(str);
            holder.groupService.packetService.onStatusChanged(slot, position);
        }
    }

    // Dispatches a group packet received on an MQTT topic; unsubscribes from
    // non-private topics whose group is unknown.
    public final void handleGroupPacket(byte[] packetBuffer, int nextSlot, String topicPrefix) {
        GroupPacketHandler packetHandler;
        switch (nextSlot) {
            case 82:
                packetHandler = groupHandler;
                break;
            case 84:
                packetHandler = groupTopicHandler;
                break;
            case 85:
                packetHandler = topicHandler;
                break;
            default:
                Object[] args = {Integer.valueOf(nextSlot)};
                timber.log.Timber.e("Unknown packet type %d", args);
                packetHandler = null;
                break;
        }

        if (packetHandler == null) return;

        // The topic is set on the shared handler instance before decoding, so the handler holds
        // this packet's topic while decoding and handling it, and it keeps that value afterwards.
        packetHandler.topicPrefix = topicPrefix;
        Packet packet = packetHandler.decodePacket(packetBuffer, nextSlot);
        GroupDetail groupDetail = packetHandler.findGroupDetail(packet);
        if (groupDetail != null) {
            groupDetail.isPacketCameFromMqtt = true;
            groupDetail.verifyAdminSignature = false;
            packetHandler.handlePacket(packet, groupDetail);
        } else {
            timber.log.Timber.d("Unknown group");
        }

        if (groupDetail != null) {
            for (GroupDetailListener topicListener : this.topicListeners) {
                topicListener.onGroupDetail(groupDetail, nextSlot);
            }
        } else {
            Object[] objArr3 = {topicPrefix};
            timber.log.Timber.d("Unknown topic %s", objArr3);
            // Topics containing "PRV" stay subscribed even when their group is unknown; other
            // topics are unsubscribed on the MQTT connection's handler thread. When the service
            // instance is null nothing is unsubscribed, but the log line still prints.
            if (!topicPrefix.contains("PRV")) {
                String[] strArr = {topicPrefix};
                QTConnectService androidService = QTConnectService.instance;
                if (androidService != null) {
                    MqttTransport mqttConnection = androidService.mqttConnection;
                    Runnable unsubscribe = () -> mqttConnection.unsubscribeTopics(strArr);
                    mqttConnection.ensureStarted();
                    mqttConnection.handler.post(unsubscribe);
                }
                Object[] objArr4 = {topicPrefix};
                timber.log.Timber.d("Unsubscribe %s", objArr4);
            }
        }
    }

    public final boolean isTerminalType(int type) {
        return type == 0 || type == 4 || type == 5;
    }
}
