/*
 * Handles contact verification session packets. parsePacket splits the raw bytes into a
 * SessionPacket: a header, fixed fields, a length-prefixed info block, a variable key block and a
 * 132-byte trailer. applyPacket then acts on the first flag byte. For a contact that is not
 * deleted, flags 1 and 4 go through validateContact, which checks the key block against the active
 * server certificate and its time window. Only then does applyContactStatus copy the peer's
 * identity data onto the contact and save it. Flag 5 applies status -2 without any validation, and
 * each call that completes ends by notifying the message service's listeners.
 */
package app.packet.handler;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.KeyValueBlock;
import app.wire.packet.SessionPacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import k.a0.a0;

public class ContactVerifyHandler extends ContactPacketHandler {
   /**
    * Shared service used for online notifications, conversation lookup, sending packets and
    * refreshing the contact list.
    */
   public final MessageService messageService;

   public ContactVerifyHandler(PacketListener transport, PacketFactory packetGenerator, MessageService messageService) {
      super(transport, packetGenerator);
      this.messageService = messageService;
   }

   @Override
   public boolean verifySignature(byte[] data, Contact contact) {
      // Passes the contact's common verifier for both key arguments of the inherited check, so the
      // data is checked against that single key.
      return verifySignature(data, contact.commonVerifier, contact.commonVerifier);
   }

   @Override
   public BasePacket parsePacket(byte[] packet, int type) {
      SessionPacket sessionPacket = new SessionPacket();
      ByteBuffer buffer = ByteBuffer.wrap(packet);
      // Fields are read in a fixed order, and ByteBuffer.get throws BufferUnderflowException if
      // the packet ends before any fixed field is filled.
      sessionPacket.readHeader(buffer);
      buffer.get(sessionPacket.iv);
      buffer.get(sessionPacket.flags);
      buffer.get(sessionPacket.signature2);
      sessionPacket.counter = buffer.getLong();
      // two-byte length prefix of the info block
      byte[] lengthBytes = new byte[2];
      buffer.get(lengthBytes);
      int infoLength = a0.m4(lengthBytes);
      // Rejects a declared length larger than the bytes left, so the copy of the info block cannot
      // run past the end of the packet.
      if (infoLength < 0 || infoLength > buffer.remaining()) {
         throw new BufferUnderflowException();
      }
      byte[] infoBytes = new byte[infoLength];
      buffer.get(infoBytes);
      sessionPacket.info.parseRecords(infoBytes, false);
      // everything up to the 132-byte trailer belongs to the key block
      if (buffer.remaining() < 132) {
         throw new BufferUnderflowException();
      }
      byte[] keyBlockBytes = new byte[buffer.remaining() - 132];
      buffer.get(keyBlockBytes);
      sessionPacket.keyBlock = new KeyValueBlock(keyBlockBytes);
      // Moves to packet.length - 132, the start of the trailer that is read next.
      if (buffer.remaining() >= 132) {
         ((Buffer) buffer).position(packet.length - 132);
      }
      buffer.get(sessionPacket.digest);
      buffer.get(sessionPacket.tag);
      buffer.get(sessionPacket.signature);
      return sessionPacket;
   }

   @Override
   public void applyPacket(BasePacket packet, Contact contact) {
      SessionPacket sessionPacket = (SessionPacket)packet;
      byte flag = ByteBuffer.wrap(sessionPacket.flags).get();
      // A deleted contact gets no online notification and reacts only to flag 5, which is applied
      // without validation.
      if (!contact.isDeleted()) {
         this.messageService.handleContactOnline(contact);
         switch(flag) {
         case 1:
            // On success flag 1 records status 2, which also clears isForced; a failed check only
            // logs.
            this.validateContact(sessionPacket, contact, 2);
            break;
         case 2:
         case 3:
         // Flags 2 and 3 and any unlisted value change nothing, although listeners are still
         // notified below.
         default:
            break;
         case 4:
            // On success the conversation's key validity is reset and hello 5 is sent. The
            // conversation is then looked up again and its sent messages are queued again only if
            // it exists.
            if (this.validateContact(sessionPacket, contact, 5)) {
               Conversation conversation = this.messageService.findConversation(contact.qtPin);
               this.messageService.resetKeyValidity(conversation);
               packet = this.packetGenerator.buildHelloPacket(contact, Account.instance, 5);
               this.messageService.sendPacket(packet.toBytes(), contact);
               Conversation currentConversation = this.messageService.findConversation(contact.qtPin);
               if (currentConversation != null) {
                  this.messageService.putSendAgainInQueue(currentConversation);
               }
            }
            break;
         // Status -2 is stored here without validateContact, so no server signature or time check
         // is made.
         case 5:
            this.applyContactStatus(sessionPacket, contact, -2);
         }
      } else if (flag == 5) {
         this.applyContactStatus(sessionPacket, contact, -2);
      }

      this.messageService.notifyListeners();
   }

   /**
    * Copies the counter, the key block's "V" entry, both certificate blocks of the info and the
    * first two text lines of the key block onto the contact, then sets the status and saves.
    * Status 2 clears isForced and status 5 resets canChatError; other values, such as -2, leave
    * both as they are.
    */
   public final void applyContactStatus(SessionPacket sessionPacket, Contact contact, int status) {
      contact.outwardId = sessionPacket.counter;
      contact.peerAmigoVerifier = sessionPacket.keyBlock.entries.get("V");
      contact.nextPeerSignatureCert = sessionPacket.info.secondaryBlock;
      contact.setExtendedAddressCard(sessionPacket.info);
      contact.updatePeerSignatureCert(sessionPacket.info.primaryBlock);
      contact.setPeerName(AppUtils.readFirstLine(sessionPacket.keyBlock));
      contact.setOrganizationName(AppUtils.readSecondLine(sessionPacket.keyBlock));
      contact.setQtPin(contact.qtPin);
      if (status == 2) {
         contact.isForced = false;
      }

      if (status == 5) {
         contact.canChatError = 0;
      }

      contact.status = status;
      this.messageService.updateContactList();
      AppUtils.logCertificate(ContactVerifyHandler.class.getSimpleName(), sessionPacket.info.primaryBlock, true);
      contact.save();
   }

   /**
    * Returns true only when the key block passes all three checks below and the info's secondary
    * block validates its primary block; only then is the status applied. Otherwise it logs,
    * returns false and leaves the contact unchanged.
    */
   public final boolean validateContact(SessionPacket sessionPacket, Contact contact, int status) {
      KeyValueBlock keyBlock = sessionPacket.keyBlock;
      // the first 64 bytes of the key block are the server's signature over the rest
      byte[] signature = Arrays.copyOfRange(keyBlock.toBytes(), 0, 64);
      boolean valid;
      // The bytes after the 64-byte signature are verified with the active server certificate's
      // "V" key. The timestamp field, read as a long, must be at or before now, and the checksum
      // field must be at or after now, which forms a window: timestamp 1000 and checksum 5000
      // accept a current time of 3000 only.
      if (Encryption.verifySignature(Arrays.copyOfRange(keyBlock.toBytes(), 64, keyBlock.toBytes().length), signature, Account.instance.activeServerCertificate.entries.get("V")) && ByteBuffer.wrap(keyBlock.timestamp).getLong() <= System.currentTimeMillis() && ByteBuffer.wrap(keyBlock.checksum).getLong() >= System.currentTimeMillis()) {
         valid = true;
      } else {
         valid = false;
      }

      // The && short-circuits, so the certificate pair is checked only when the key block already
      // passed.
      if (valid && AppUtils.validateSignature(sessionPacket.info.secondaryBlock, sessionPacket.info.primaryBlock)) {
         this.applyContactStatus(sessionPacket, contact, status);
         return true;
      } else {
         timber.log.Timber.e("Error in contact validation", new Object[0]);
         return false;
      }
   }
}
