/*
 * Processes message acknowledgement packets from a contact. parsePacket reads a header, a prefix
 * whose first byte picks the kind, the message hash (Base64-encoded into the message id) and two
 * timestamps. applyPacket updates that message in the contact's conversation: prefix 0 sets status
 * 8 with the first timestamp. Prefix 2 sets status 9 with the second timestamp and replies with a
 * signed acknowledgement of kind 3, and prefix 3 marks the message's seen confirmation.
 */
package app.packet.handler;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import e.a.a.p.packet.HeaderPacket;

import java.nio.ByteBuffer;

public class ConversationAckHandler extends ContactPacketHandler {
   public final MessageService messageService;

   public ConversationAckHandler(PacketListener transport, PacketFactory packetGenerator, MessageService messageService) {
      super(transport, packetGenerator);
      this.messageService = messageService;
   }

   @Override
   public BasePacket parsePacket(byte[] data, int type) {
      HeaderPacket headerPacket = new HeaderPacket(type);
      ByteBuffer byteBuffer = ByteBuffer.wrap(data);
      headerPacket.readHeader(byteBuffer);
      byteBuffer.get(headerPacket.prefix);
      byteBuffer.get(headerPacket.hashBytes);
      headerPacket.timestamp1 = byteBuffer.getLong();
      headerPacket.timestamp2 = byteBuffer.getLong();
      return (BasePacket)headerPacket;
   }

   @Override
   public void applyPacket(BasePacket packet, Contact contact) {
      HeaderPacket headerPacket = (HeaderPacket)packet;
      Conversation conversation = this.messageService.getConversation(contact);
      String messageId = AppUtils.encodeBase64(headerPacket.hashBytes);
      switch(headerPacket.prefix[0]) {
      case 0:
         this.messageService.updateMessageStatus(conversation, messageId, headerPacket.timestamp1, 8);
         break;
      case 1:
      // Prefix 1 and any unknown value are ignored.
      default:
         break;
      case 2:
         this.messageService.updateMessageStatus(conversation, AppUtils.encodeBase64(headerPacket.hashBytes), headerPacket.timestamp2, 9);
         // answer with a signed seen confirmation
         HeaderPacket ackPacket = this.messageService.messageEncryptor.createAckPacket(messageId, contact);
         // The reply carries the same message id but kind 3, so the receiving side takes the
         // seen-confirmation branch.
         ackPacket.prefix[0] = (byte)3;
         // The prefix is set before toSignableBytes is called, so the signed bytes come from the
         // kind-3 packet.
         byte[] signable = ackPacket.toSignableBytes();
         int keyVersion = Account.Companion.getInstance().getCurrentKeyVersion();
         byte[] signingSeed = contact.amigoSigningSeed;
         // Signs with the account's current key version and signing seed together with the
         // contact's signing seed, and seals with the contact's common key.
         ackPacket.body = Encryption.signAndSealPacket(signable, keyVersion, signingSeed, Account.Companion.getInstance().getSigningSeed(), contact.commonKey);
         this.messageService.sendPacket(ackPacket.toBytes(), contact);
         break;
      case 3:
         Message message = conversation.findFirstMessageByUuid(messageId);
         // An unknown id leaves every message unchanged, but the chats are still refreshed.
         if (message != null) {
            message.seenConfirmationStatus = 1;
         }
         this.messageService.refreshChats();
      }

   }
}
