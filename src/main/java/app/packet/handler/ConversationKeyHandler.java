/*
 * Runs a three-step key exchange for a contact's conversation. parsePacket reads a KeyPacket: a
 * header, nonce, public key, length-prefixed key info, a variable proof and a 132-byte trailer.
 * applyPacket first stores the sender's certificate data on the contact, then branches on typeId %
 * 127. Step 7 records the peer's public key and replies with step 8. Step 8 commits the pending
 * seed, the re-derived private key and the peer's public key, sets keyValidity, stores the proof
 * as the contact's public channel and replies with step 9. Step 9 commits the same way without
 * replying, and sendKeyExchange builds each reply.
 */
package app.packet.handler;

import android.annotation.SuppressLint;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.Marker;
import app.eventbus.TimeUtilsKt;
import app.eventbus.AppUtils;
import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.KeyPacket;

import w.c.a.e.a;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import k.a0.a0;

public class ConversationKeyHandler extends ContactPacketHandler {
   public final MessageService service;

   public ConversationKeyHandler(PacketListener transport, PacketFactory packetGenerator, MessageService service) {
      super(transport, packetGenerator);
      this.service = service;
   }

   /**
    * Reuses an existing unAckSeed, so repeated sends derive the same key pair until it is
    * committed; only a null seed gets a fresh random key. Exceptions are printed and then rethrown
    * to the caller.
    */
   public static void sendKeyExchange(PacketListener transport, PacketFactory packetGenerator, int type, Conversation conversation) {
      try {
         if (conversation.unAckSeed == null) {
            conversation.unAckSeed = Encryption.generateRandomKey();
         }

         a keyPair = Encryption.createKeyPair(conversation.unAckSeed);
         // These pending keys are stored for sending; steps 8 and 9 later re-derive the private
         // key from unAckSeed rather than reading these fields.
         conversation.unAckPrivateKey = keyPair.a().a_4;
         conversation.unAckPublicKey = keyPair.b().a_4;
         // Without server details nothing is sent, but the pending seed and keys have already been
         // set.
         if (QTConnectService.instance.getServerDetails() != null) {
            // The packet carries the account's connection packet and the server's broadcast topic,
            // and goes to the conversation's contact.
            transport.onContactCertPacket(packetGenerator.buildConversationPacket(type, Account.instance.buildConnectionPacket(), conversation, QTConnectService.instance.getServerDetails().broadcastTopic).toBytes(), conversation.loadContact());
         }
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      }
   }

   @Override
   public BasePacket parsePacket(byte[] packet, int type) {
      KeyPacket keyPacket = new KeyPacket(type);
      ByteBuffer buffer = ByteBuffer.wrap(packet);
      keyPacket.readHeader(buffer);
      byte[] keyTag = keyPacket.nonce;
      // The nonce and public key fill their preallocated arrays completely.
      buffer.get(keyTag, 0, keyTag.length);
      byte[] publicKey = keyPacket.publicKey;
      buffer.get(publicKey, 0, publicKey.length);
      // two-byte length prefix of the info block
      byte[] lengthBytes = new byte[2];
      buffer.get(lengthBytes);
      int infoLength = a0.m4(lengthBytes);
      // Rejects a declared info length larger than the bytes left.
      if (infoLength < 0 || infoLength > buffer.remaining()) {
         throw new BufferUnderflowException();
      }
      byte[] infoBytes = new byte[infoLength];
      buffer.get(infoBytes);
      keyPacket.keyInfo.parseRecords(infoBytes, false);
      // everything up to the 132-byte trailer is the proof
      if (buffer.remaining() < 132) {
         throw new BufferUnderflowException();
      }
      // The proof is everything between the info block and the trailer; for example, 150 bytes
      // remaining leaves an 18-byte proof.
      buffer.get(keyPacket.proof = new byte[buffer.remaining() - 132]);
      if (buffer.remaining() >= 132) {
         ((Buffer) buffer).position(packet.length - 132);
      }
      buffer.get(keyPacket.digest);
      buffer.get(keyPacket.tag);
      buffer.get(keyPacket.signature);
      return keyPacket;
   }

   @Override
   @SuppressLint({"SwitchIntDef"})
   public void applyPacket(BasePacket packet, Contact contact) {
      KeyPacket keyPacket = (KeyPacket)packet;
      // The certificate is logged, stored and saved for every packet, even one whose step is not
      // 7, 8 or 9.
      AppUtils.logCertificate(ConversationKeyHandler.class.getSimpleName(), keyPacket.keyInfo.primaryBlock, true);
      contact.setExtendedAddressCard(keyPacket.keyInfo);
      contact.updatePeerSignatureCert(keyPacket.keyInfo.primaryBlock);
      contact.save();
      // 7 starts the exchange, 8 answers it, 9 completes it
      int step = keyPacket.typeId % 127;
      if (step != 7) {
         if (step != 8) {
            if (step != 9) {
               return;
            }

            MessageService messageService = (MessageService)this.service;
            Conversation conversation = messageService.getConversation(contact);
            // Commits the seed this side set when it sent step 8, paired with the public key the
            // peer sends in this packet.
            a keyPair = Encryption.createKeyPair(conversation.unAckSeed);
            conversation.setSeed(conversation.unAckSeed);
            conversation.setPrivateKey(keyPair.a().a_4);
            conversation.setPublicKey(keyPacket.publicKey);
            // The conversation is saved before the contact, so the new keys persist even if saving
            // the contact fails.
            conversation.keyValidity = TimeUtilsKt.futureTimeMillis(30);
            conversation.save();
            contact.publicChannel = AppUtils.encodeBase64(keyPacket.proof);
            contact.save();
         } else {
            Exception error;
            answer: {
               MessageService marker;
               try {
                  // The labelled block routes any failure into error, which is printed instead of
                  // thrown; success returns before the print.
                  marker = this.service;
               } catch (Exception e) {
                  error = e;
                  break answer;
               }

               MessageService messageService = (MessageService)marker;
               try {
                  Conversation conversation = messageService.getConversation(contact);
                  a keyPair = Encryption.createKeyPair(conversation.unAckSeed);
                  conversation.setSeed(conversation.unAckSeed);
                  conversation.setPrivateKey(keyPair.a().a_4);
                  conversation.setPublicKey(keyPacket.publicKey);
                  conversation.keyValidity = TimeUtilsKt.futureTimeMillis(30);
                  conversation.save();
                  contact.publicChannel = AppUtils.encodeBase64(keyPacket.proof);
                  contact.save();
                  // The reply is sent only after both saves, so the committed keys remain stored
                  // even if sending throws.
                  sendKeyExchange(this.transport, this.packetGenerator, 9, conversation);
                  return;
               } catch (Exception e) {
                  error = e;
               }
            }

            error.printStackTrace();
         }
      } else {
         Exception error;
         start: {
            MessageService marker;
            try {
               marker = this.service;
            } catch (Exception e) {
               error = e;
               break start;
            }

            MessageService messageService = (MessageService)marker;
            try {
               Conversation conversation = messageService.getConversation(contact);
               // Step 7 records only the peer's public key; the seed and private key stay pending
               // until step 9 arrives.
               conversation.setPublicKey(keyPacket.publicKey);
               sendKeyExchange(this.transport, this.packetGenerator, 8, conversation);
               return;
            } catch (Exception e) {
               error = e;
            }
         }

         // A failure here is printed and not rethrown, so no step-8 reply is sent.
         error.printStackTrace();
      }

   }
}
