/*
 * Answers a channel pass request: it makes sure the local group record for identityKey exists and
 * holds membership and exit keys, saves it, obtains a membership card from GroupDataService and
 * sends the contact a signed, sealed packet carrying that card. An existing GroupDetail keeps any
 * keys it already has and only missing ones are generated; without one, a new record is built from
 * the request's keyB. The packet is laid out as a header short, the contact's outwardId, the send
 * time, the request salt and a 308-byte card block, then sealed with the contact's keys and the
 * account's signing seed. If saving or card retrieval fails, a Crashlytics log is written and
 * nothing is sent.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.group.packet.GroupInfoPacket;
import app.group.packet.MembershipCard;


import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;

public final class AddMemberTask implements Runnable {
    public final String identityKey;
    public final GroupInfoPacket request;
    public final Contact contact;
    public final String note;

    public AddMemberTask(String identityKey, GroupInfoPacket request, Contact contact, String note) {
        this.identityKey = identityKey;
        this.request = request;
        this.contact = contact;
        this.note = note;
    }

    @Override
    public final void run() {
        GroupDataService groupDataService = GroupDataService.instance;
        String identityKey = this.identityKey;
        GroupInfoPacket groupInfoPacket = request;
        Contact contact = this.contact;
        // Used only when a new GroupDetail has to be created below.
        String groupPath = "G/" + identityKey;
        GroupDetail groupDetail = GroupDataService.groupStore.getGroupDetail(identityKey);
        if (groupDetail != null) {
            e.l.a.a.h.a ownParticipant = GroupDataService.groupStore.getGroupParticipant(Account.Companion.getInstance().qtPin, groupDetail.groupIdentityKey);
            // Keys are filled only when absent, so running the task again for the same group keeps
            // the membership key pair already stored.
            if (groupDetail.ownMembershipPublicKey == null) {
                w.c.a.e.a keyPair = Encryption.createKeyPair(AppUtils.randomBytes(32));
                groupDetail.ownMembershipPrivateKey = keyPair.a().a_4;
                groupDetail.ownMembershipPublicKey = keyPair.b().a_4;
            }
            if (groupDetail.exitVerifyKey == null) {
                byte[] signingKey = AppUtils.randomBytes(32);
                // Called on the array itself before the public key is derived, so the stored
                // signing key and verify key both come from the array as it is after this call.
                Encryption.normalizeSigningKey(signingKey);
                byte[] derivePublicKey = Encryption.derivePublicKey(signingKey);
                // A mismatch throws IllegalArgumentException out of run before anything is saved
                // or sent.
                if (!Arrays.equals(Encryption.derivePublicKey(signingKey), derivePublicKey)) {
                    throw new IllegalArgumentException("The verifyKey provided does not belong to the signingKey provided");
                }
                groupDetail.exitVerifyKey = derivePublicKey;
                groupDetail.exitSigningKey = signingKey;
            }
            if (ownParticipant != null) {
                ownParticipant.e();
            }
        } else {
            w.c.a.e.a keyPair = Encryption.createKeyPair(AppUtils.randomBytes(32));
            byte[] signingKey = AppUtils.randomBytes(32);
            Encryption.normalizeSigningKey(signingKey);
            byte[] derivePublicKey = Encryption.derivePublicKey(signingKey);
            if (!Arrays.equals(Encryption.derivePublicKey(signingKey), derivePublicKey)) {
                throw new IllegalArgumentException("The verifyKey provided does not belong to the signingKey provided");
            }
            groupDetail = new GroupDetail(2, identityKey, groupPath, groupInfoPacket.keyB, "", "");
            groupDetail.ownMembershipPrivateKey = keyPair.a().a_4;
            groupDetail.ownMembershipPublicKey = keyPair.b().a_4;
            groupDetail.exitVerifyKey = derivePublicKey;
            groupDetail.exitSigningKey = signingKey;
            groupDetail.creationTime = 0L;
        }
        int i = groupDetail.status;
        // Only statuses -4, -5 and -6 are moved to -100 before saving; for example -5 becomes -100
        // while 2 stays 2.
        if (i == -5 || i == -6 || i == -4) {
            groupDetail.status = -100;
        }
        // When d() returns false the card is never requested and the contact gets no reply.
        if (!groupDetail.d()) {
            FirebaseCrashlytics.getInstance().log("Not able to save group details while adding member");
        } else {
            byte[] bArr = groupDetail.permanentSecret;
            byte[] bArr2 = groupDetail.ownMembershipPublicKey;
            byte[] bArr3 = groupDetail.exitVerifyKey;
            // A null card sends the task to the else branch, which logs the salt and identity key
            // instead of sending.
            MembershipCard requestMembershipCard = groupDataService.requestMembershipCard(bArr, bArr2, bArr3);
            if (requestMembershipCard != null) {
                // The request salt doubles as the request id: it is written into the packet and
                // logged in base64.
                byte[] uniqueRequestId = groupInfoPacket.salt;
                Account account = Account.Companion.getInstance();
                long outwardId = contact.outwardId;
                long currentTimeMillis = System.currentTimeMillis();
                // 342 bytes must hold the header, two longs (16 bytes), the salt and the 308-byte
                // card, or put throws BufferOverflowException. With the 2-byte header the salt can
                // be at most 16 bytes; if everything is shorter, array() still returns all 342
                // bytes, with zero fill.
                ByteBuffer buffer = ByteBuffer.allocate(342);
                // Random header value: a multiple of 127 plus 42
                int randomHeader = (new SecureRandom().nextInt(64535) & 0x7fffffff) / 127 * 127 + 42;
                // Example: nextInt returns 1000, 1000 / 127 = 7, 7 * 127 = 889, plus 42 gives 931;
                // results run from 42 up to 508 * 127 + 42 = 64558.
                if (randomHeader > 65535 || randomHeader < 0) {
                    throw new RuntimeException("Logical error");
                }
                // The cast keeps the low 16 bits, so values above 32767 are written as the same
                // two big-endian bytes.
                buffer.putShort((short) randomHeader);
                buffer.putLong(outwardId);
                buffer.putLong(currentTimeMillis);
                // put returns the same buffer, so headerBuffer is buffer positioned just after the
                // salt, where the card block is appended below.
                ByteBuffer headerBuffer = buffer.put(uniqueRequestId);
                // The card fields plus the 4-byte zero int must fit in 308 bytes or put throws
                // BufferOverflowException; unwritten tail bytes stay zero.
                ByteBuffer cardBuffer = ByteBuffer.allocate(308);
                cardBuffer.putLong(requestMembershipCard.timestamp);
                cardBuffer.putLong(requestMembershipCard.number);
                cardBuffer.put(requestMembershipCard.signature);
                cardBuffer.put(requestMembershipCard.publicKey);
                cardBuffer.put(requestMembershipCard.sessionKey);
                cardBuffer.put(requestMembershipCard.encrypted);
                cardBuffer.put(requestMembershipCard.macTag);
                cardBuffer.putInt(0);
                cardBuffer.put(requestMembershipCard.extra);
                byte[] cardBytes = cardBuffer.array();
                // array() returns the whole 342-byte backing array, not just the written part.
                byte[] packetBytes = headerBuffer.put(cardBytes).array();
                Objects.requireNonNull(packetBytes);
                int keyVersion = account.getCurrentKeyVersion();
                byte[] amigoSigningSeed = contact.amigoSigningSeed;
                // Missing contact key material, the seed here or the common key below, throws
                // NullPointerException before sealing, so nothing is sent.
                Objects.requireNonNull(amigoSigningSeed);
                byte[] nodeSigningKey = account.getSigningSeed();
                byte[] commonKey = contact.commonKey;
                Objects.requireNonNull(commonKey);
                // Sealed with the account's current key version and signing seed plus the
                // contact's signing seed and common key.
                byte[] sealAndSignPacket = Encryption.signAndSealPacket(packetBytes, keyVersion, amigoSigningSeed, nodeSigningKey, commonKey);
                Object[] objArr = {AppUtils.encodeBase64(groupInfoPacket.salt)};
                timber.log.Timber.d("Send channel pass response for channel uuid %s", objArr);
                MessageService messageService = QTConnectService.instance.messageService;
                // Prefix the sealed packet with a zero byte
                byte[] message = new byte[sealAndSignPacket.length + 1];
                System.arraycopy(sealAndSignPacket, 0, message, 1, sealAndSignPacket.length);
                message[0] = 0;
                messageService.sendPacket(message, contact);
                // The backup is scheduled only after a send; both failure branches skip it.
                QTConnectService.instance.scheduleContactBackup();
            } else {
                String sb = new StringBuilder("Not able to fetch membership card from server for channel pass request ")
                        .append(AppUtils.encodeBase64(groupInfoPacket.salt))
                        .append("for group identity key")
                        .append(identityKey)
                        .toString();
                FirebaseCrashlytics.getInstance().log(sb);
            }
        }
    }
}
