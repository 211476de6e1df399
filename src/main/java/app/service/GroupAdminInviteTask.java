/*
 * Answers a key request for a group by sending the contact a signed and sealed KeyExchangePacket
 * that carries an admin public key. The group is found in the roster from the packet's keyA. If an
 * invite with this request ID is already stored, its public key is reused. Otherwise keyB becomes
 * the group's identity secret and a new invite is saved holding a freshly derived key pair. The
 * packet is then signed with the group's identity secret and serialized. That inner data is sealed
 * with the account's and the contact's keys and sent. A missing or inactive group only leads to
 * log lines.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.GroupAdminInvite;
import com.gartanex.qtconnect.model.group.GroupAdminInvite_Table;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;
import com.raizlabs.android.dbflow.config.FlowManager;

import app.eventbus.AppUtils;
import app.group.packet.KeyExchangePacket;
import app.group.packet.KeyRequestPacket;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.p_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.j.h_2;

import java.nio.ByteBuffer;

public final class GroupAdminInviteTask implements Runnable {
   public final KeyRequestPacket packet;
   public final Contact contact;
   /**
    * Used both as the GroupAdminInvite id and, once base64-decoded, as the packet salt.
    */
   public final String requestId;

   @Override
   public final void run() {
      KeyRequestPacket requestPacket = this.packet;
      Contact contact = this.contact;
      String requestId = this.requestId;

      // A fresh 32-byte seed on each run; when the invite is new, its public key is sent and the
      // seed is stored.
      byte[] seed = AppUtils.randomBytes(32);
      Encryption.normalizeSigningKey(seed);
      byte[] newAdminPublicKey = Encryption.derivePublicKey(seed);

      // The roster is looked up by the URL-safe base64 form of keyA. The same encoding is stored
      // as a new invite's groupIdentityKey.
      GroupDetail groupDetail = Account.Companion.getInstance().roster.getGroupDetail(AppUtils.encodeUrlSafeBase64(requestPacket.keyA));

      // All three checks must pass. Otherwise nothing is stored or sent, and only the else branch
      // logs.
      if (groupDetail != null && groupDetail.getOwnParticipant() != null && groupDetail.isActive()) {
         String groupIdentityKey = groupDetail.groupIdentityKey;
         a[] properties = new a[0];
         t_2 select = new t_2(properties);
         k_2 from = new k_2<>(select, GroupAdminInvite.class);
         s_2[] conditions = {GroupAdminInvite_Table.group_identity_key.c(groupIdentityKey)};
         y where = new y(from, conditions);
         p_2 idCondition = GroupAdminInvite_Table._id.c(requestId);
         where.s.E("AND", idCondition);
         GroupAdminInvite existingInvite = (GroupAdminInvite) where.p();
         // When an invite is already stored for this group and request ID, its stored public key
         // is sent again, so repeating a request yields the same admin key. The seed made above is
         // then dropped without being saved.
         if (existingInvite != null) {
            newAdminPublicKey = existingInvite.adminPublicKey;
         } else {
            // Set before the signing below, which reads groupDetail.identitySecret. When an invite
            // already exists, this line is skipped and the stored secret is used.
            groupDetail.identitySecret = requestPacket.keyB;
            groupDetail.d();
            GroupAdminInvite groupAdminInvite = new GroupAdminInvite();
            groupAdminInvite.id = requestId;
            String encodedKey = AppUtils.encodeUrlSafeBase64(requestPacket.keyA);
            groupAdminInvite.groupIdentityKey = encodedKey;
            groupAdminInvite.groupIdentitySecret = requestPacket.keyB;
            groupAdminInvite.adminPrivateKey = seed;
            groupAdminInvite.adminPublicKey = newAdminPublicKey;
            h_2 database = FlowManager.n(GroupAdminInvite.class);
            FlowManager.i(GroupAdminInvite.class).A(groupAdminInvite, database);
         }

         byte[] uniqueRequestID = AppUtils.decodeBase64(requestId);

         Account account = Account.Companion.getInstance();

         KeyExchangePacket exchangePacket = new KeyExchangePacket();
         exchangePacket.salt = uniqueRequestID;
         exchangePacket.keyA = AppUtils.decodeUrlSafeBase64(groupDetail.groupIdentityKey);
         exchangePacket.keyB = newAdminPublicKey;
         // The contact's outwardId is copied into the packet's sequence before signing, so it is
         // covered by the signature.
         exchangePacket.sequence = contact.outwardId;
         exchangePacket.timestamp = System.currentTimeMillis();

         // The signature covers signedData(), so salt, keys, sequence and timestamp must be set
         // before this line.
         exchangePacket.packetSignature = Encryption.signWithSeed(exchangePacket.signedData(), groupDetail.identitySecret);

         // The result only decides whether a log line is written. A failed check does not stop the
         // send.
         if (Encryption.verifySignature(exchangePacket.signedData(), exchangePacket.packetSignature, exchangePacket.keyA)) {
            timber.log.Timber.e("Signature is valid");
         }

         // The 174 bytes must hold the header, the int version, salt, both keys, the long counter
         // and the signature, or a put throws BufferOverflowException. array() returns the whole
         // backing array, not just the written part.
         ByteBuffer byteBuffer = ByteBuffer.allocate(174);
         exchangePacket.writeHeader(byteBuffer);
         byte[] bytes = byteBuffer.putInt(exchangePacket.version)
                 .put(exchangePacket.salt)
                 .put(exchangePacket.keyA)
                 .put(exchangePacket.keyB)
                 .putLong(exchangePacket.counter)
                 .put(exchangePacket.packetSignature)
                 .array();
         int keyVersion = account.getCurrentKeyVersion();
         byte[] amigoSigningSeed = contact.amigoSigningSeed;
         byte[] signingSeed = account.getSigningSeed();
         byte[] commonKey = contact.commonKey;

         // The serialized packet is sealed with the account's current key version and signing seed
         // and the contact's signing seed and common key. It is then stored in the body, and the
         // outer packet bytes go to that contact.
         exchangePacket.body = Encryption.signAndSealPacket(bytes, keyVersion, amigoSigningSeed, signingSeed, commonKey);
         QTConnectService.instance.messageService.sendPacket(exchangePacket.toBytes(), contact);


      } else {
         // The roster found no group for this keyA, or the group has no own participant or is not
         // active. The message goes to both Timber and Crashlytics.
         String message = "Group details not present for group " + AppUtils.encodeUrlSafeBase64(requestPacket.keyA);
         timber.log.Timber.d(message);
         FirebaseCrashlytics.getInstance().log(message);
      }
   }

   public GroupAdminInviteTask(KeyRequestPacket packet, Contact contact, String requestId) {
      this.packet = packet;
      this.contact = contact;
      this.requestId = requestId;
   }
}
