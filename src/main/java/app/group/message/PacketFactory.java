package app.group.message;

import android.util.ArrayMap;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.utis.Encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.bitmask.FeatureMask;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.wire.packet.BasePacket;
import app.wire.packet.ContentPacket;
import app.wire.packet.InfoBlock;
import app.wire.packet.KeyPacket;
import app.wire.packet.KeyValueBlock;
import app.wire.packet.Packet;
import app.wire.packet.PayloadPacket;
import app.wire.packet.SequencePacket;
import app.wire.packet.SessionPacket;
import e.a.a.p.call.AudioProfile;
import e.a.a.p.call.CallEvent;
import e.a.a.p.call.CallSetup;

/**
 * Builds the 1:1 control packets. Each body starts with the packet header (type id, the id the
 * peer knows us by, the time), is signed with the contact's amigo seed and the account seed, with
 * the current key version between the signatures, and sealed to the contact's common key; the
 * packet goes out behind type code 0.
 */
public final class PacketFactory {
    /** The features this device supports, checked against a contact's feature bytes. */
    public final FeatureMask deliveryHistory;

    public PacketFactory(FeatureMask featureMask) {
        this.deliveryHistory = featureMask;
    }

    /**
     * Opens a relay session: the access certificate behind its length (two bytes, high byte first),
     * the stream length (0 for a call), signed with the access seed whose verifier the certificate
     * carries.
     */
    public static byte[] buildEnvelope(String certificate, byte[] seed, long length) {
        byte[] certificateBytes = AppUtils.decodeBase64(certificate);
        byte[] envelope = ByteBuffer.allocate(certificateBytes.length + 10)
                .putShort((short) certificateBytes.length)
                .put(certificateBytes)
                .putLong(length)
                .array();
        return Encryption.concatArrays(envelope, Encryption.signWithSeed(envelope, seed));
    }

    // Types 2 and 3: the amigo request with our certificates and the server's authorization.
    public PayloadPacket buildFriendRequestPacket(Account account, Contact contact, String fullQtPin, int type) {
        PayloadPacket packet = new PayloadPacket(type);
        packet.iv = AppUtils.decodeBase64(contact.uniqueFriendId);
        packet.signature3 = Encryption.signWithSeed(fullQtPin.getBytes(StandardCharsets.UTF_8), contact.amigoSigningSeed);
        packet.counter = contact.inwardId;
        packet.info = account.buildKeyExchangePacket();
        packet.keyBlock = contact.amigoRequestAuthCerf;
        byte[] info = packet.info.serialize();
        byte[] keyBlock = packet.keyBlock.toBytes();
        ByteBuffer buffer = header(packet, contact, packet.iv.length + 72 + info.length + keyBlock.length);
        buffer.put(packet.iv).put(packet.signature3).putLong(packet.counter).put(info).put(keyBlock);
        return seal(packet, contact, buffer.array());
    }

    // Type 4: our status for the contact (flags byte) with our certificates and authorization.
    public SessionPacket buildStatusPacket(Contact contact, int status, Account account, InfoBlock info) {
        SessionPacket packet = new SessionPacket();
        packet.iv = AppUtils.decodeBase64(contact.uniqueFriendId);
        packet.flags[0] = (byte) status;
        packet.signature2 = Encryption.signWithSeed(account.qtPin.getBytes(StandardCharsets.UTF_8), contact.amigoSigningSeed);
        packet.counter = contact.inwardId;
        packet.info = info;
        packet.keyBlock = contact.amigoRequestAuthCerf;
        byte[] infoBytes = info.serialize();
        byte[] keyBlock = packet.keyBlock.toBytes();
        ByteBuffer buffer = header(packet, contact, packet.iv.length + 73 + infoBytes.length + keyBlock.length);
        buffer.put(packet.iv).put(packet.flags).put(packet.signature2).putLong(packet.counter).put(infoBytes).put(keyBlock);
        // The peer checks both signatures with our certificate's verifier (ContactVerifyHandler): it may not know our amigo key yet.
        packet.body = Encryption.signAndSealPacket(buffer.array(), account.getCurrentKeyVersion(), account.getSigningSeed(),
                account.getSigningSeed(), contact.commonKey);
        return packet;
    }

    // Types 5 (presence probe, answered with 6) and 6: counter 1 while the app is in the foreground.
    public SequencePacket buildHelloPacket(Contact contact, Account account, int type) {
        SequencePacket packet = new SequencePacket(type);
        packet.nonce = AppUtils.randomBytes(16);
        packet.counter = QTConnectApp.instance.isInForeground ? 1 : 0;
        ByteBuffer buffer = header(packet, contact, packet.nonce.length + 4);
        buffer.put(packet.nonce).putInt(packet.counter);
        return seal(packet, contact, buffer.array());
    }

    // After a contact's local address changed: a presence probe.
    public byte[] buildProbe(Contact contact) {
        return buildHelloPacket(contact, Account.instance, 5).toBytes();
    }

    // Types 7, 8 and 9: the conversation key exchange with our pending public key and broadcast topic.
    public KeyPacket buildConversationPacket(int type, InfoBlock info, Conversation conversation, String broadcastTopic) {
        Contact contact = conversation.loadContact();
        KeyPacket packet = new KeyPacket(type);
        packet.nonce = AppUtils.randomBytes(16);
        packet.publicKey = conversation.unAckPublicKey;
        packet.keyInfo = info;
        packet.proof = AppUtils.decodeBase64(broadcastTopic);
        byte[] infoBytes = info.serialize();
        ByteBuffer buffer = header(packet, contact, packet.nonce.length + packet.publicKey.length + infoBytes.length + packet.proof.length);
        buffer.put(packet.nonce).put(packet.publicKey).put(infoBytes).put(packet.proof);
        return seal(packet, contact, buffer.array());
    }

    // Type 10: chat state (1 paused, 2 composing) or a receipt for a message id (4 seen, 5 delete).
    public ContentPacket buildReceiptPacket(Conversation conversation, int kind, byte[] content) {
        Contact contact = conversation.loadContact();
        ContentPacket packet = new ContentPacket();
        packet.nonce = AppUtils.randomBytes(16);
        packet.contentLength = kind;
        packet.content = content != null ? content : new byte[0];
        ByteBuffer buffer = header(packet, contact, packet.nonce.length + 4 + packet.content.length);
        buffer.put(packet.nonce).putInt(packet.contentLength).put(packet.content);
        return seal(packet, contact, buffer.array());
    }

    // Type 14: the answer to a call request, with our address card, media keys and audio profiles.
    public CallSetup buildSessionMessage(byte[] callId, AudioProfile[] profiles, Contact contact, InfoBlock info,
                                         byte[] nonce, byte[] keyBuffer, byte[] key, CallSetup.CallStatus status) {
        CallSetup packet = new CallSetup();
        packet.token = callId;
        packet.sessionId = AppUtils.randomBytes(16);
        packet.status = status;
        packet.cipher = info;
        packet.buffer = ByteBuffer.allocate(256).put(nonce).put(keyBuffer).put(key).array();
        packet.segments = profiles;
        byte[] infoBytes = info.serialize();
        ByteBuffer buffer = header(packet, contact, packet.token.length + packet.sessionId.length + 1 + infoBytes.length
                + packet.buffer.length + packet.padding.length + 1 + packet.flags.length + 1 + profiles.length * 6);
        buffer.put(packet.token).put(packet.sessionId).put((byte) status.ordinal()).put(infoBytes).put(packet.buffer)
                .put(packet.padding).put((byte) packet.flags.length).put(packet.flags).put((byte) profiles.length);
        for (AudioProfile profile : profiles) {
            buffer.put(profile.toBytes());
        }
        return seal(packet, contact, buffer.array());
    }

    // Type 15: a call event; the acknowledgements carry a 16-byte token.
    public CallEvent buildAckMessage(byte[] callId, Contact contact, CallEvent.CallEventType type, byte[] payload) {
        CallEvent packet = new CallEvent();
        packet.secret = callId;
        packet.sessionId = AppUtils.randomBytes(16);
        packet.eventStatus = type;
        boolean acknowledge = type == CallEvent.CallEventType.ACKNOWLEDGE || type == CallEvent.CallEventType.ACKNOWLEDGE_ANSWER;
        packet.payload = payload != null ? payload : acknowledge ? new byte[16] : new byte[0];
        ByteBuffer buffer = header(packet, contact, packet.secret.length + packet.sessionId.length + 1 + packet.payload.length);
        buffer.put(packet.secret).put(packet.sessionId).put((byte) type.ordinal()).put(packet.payload);
        return seal(packet, contact, buffer.array());
    }

    // A new signature certificate for the server to sign: key version, serial, validity and entries.
    public KeyValueBlock buildKeyBundle(ArrayMap<String, byte[]> entries, int versionNo) {
        KeyValueBlock certificate = new KeyValueBlock();
        long now = System.currentTimeMillis();
        certificate.entries.putAll(entries);
        certificate.seed = AppUtils.randomBytes(8);
        certificate.timestamp = ByteBuffer.allocate(8).putLong(now).array();
        certificate.checksum = ByteBuffer.allocate(8).putLong(now + AppConfig.validityPeriodMillis).array();
        certificate.crc = ByteBuffer.allocate(4).putInt(versionNo).array();
        return certificate;
    }

    private static ByteBuffer header(Packet packet, Contact contact, int length) {
        packet.sequence = contact.outwardId;
        packet.timestamp = System.currentTimeMillis();
        return packet.writeHeader(ByteBuffer.allocate(18 + length));
    }

    private static <T extends BasePacket> T seal(T packet, Contact contact, byte[] data) {
        Account account = Account.instance;
        packet.body = Encryption.signAndSealPacket(data, account.getCurrentKeyVersion(), contact.amigoSigningSeed,
                account.getSigningSeed(), contact.commonKey);
        return packet;
    }
}
