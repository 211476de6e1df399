/*
 * Base for one-to-one contact packet handlers: parse builds the packet with the subclass's
 * parsePacket, finds the sender through the roster by the packet's sequence used as an inward id,
 * checks the peer signing certificate's CRC, verifies the signature and only then calls
 * applyPacket. The found contact is returned whenever the packet is fresh, even if it is deleted
 * or its signature fails, so the caller can still react to it; a packet that is not fresh returns
 * null.
 */
package app.packet.handler;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;

import app.eventbus.AppUtils;
import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.KeyValueBlock;
import app.wire.packet.Packet;

import java.nio.ByteBuffer;

public abstract class ContactPacketHandler extends PacketHandler {
    public ContactPacketHandler(PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }

    public abstract BasePacket parsePacket(byte[] packetData, int typeId);

    public abstract void applyPacket(BasePacket packet, Contact contact);

    @Override
    public Contact parse(byte[] packetData, int typeId) {
        BasePacket basePacket = parsePacket(packetData, typeId);
        Contact contact = null;
        if (basePacket.isFresh()) {
            Contact contact2 = findContact(basePacket);
            contact = contact2;

            if (contact2 != null && !contact2.isDeleted()) {
                // parsePacket must return a Packet subclass, or this cast throws
                // ClassCastException.
                Packet packet = (Packet) basePacket;

                if (contact2.peerAmigoVerifier != null && contact2.commonVerifier != null) {
                    // The first four tag bytes, read big-endian as a signed int, are compared with
                    // the CRC of the stored next certificate, which counts as 0 when no next
                    // certificate is stored.
                    int senderCrc = ByteBuffer.wrap(packet.tag).getInt();
                    ByteBuffer.wrap(contact2.currentPeerSignatureCert.crc).getInt();
                    int crcHeaderSigVerifier = 0;
                    KeyValueBlock nextPeerSignatureCert = contact2.nextPeerSignatureCert;
                    if (nextPeerSignatureCert != null) {
                        crcHeaderSigVerifier = ByteBuffer.wrap(nextPeerSignatureCert.crc).getInt();
                    }

                    // Example: tag 7 with a next CRC of 7 and a currently valid next certificate
                    // makes it the current one; a next CRC of 5 queues a key-chain pull instead; a
                    // tag of 3 does neither.
                    if (senderCrc == crcHeaderSigVerifier && AppUtils.isCurrentlyValid(contact2.nextPeerSignatureCert)) {
                        contact2.updatePeerSignatureCert(contact2.nextPeerSignatureCert);
                        contact2.save();
                    } else if (senderCrc > crcHeaderSigVerifier) {
                        contact2.isKeyChainPull = true;
                        contact2.save();
                        QTConnectService.instance.messageService.enqueueKeyChainPull(contact2);
                        Object[] objArr = {contact2.qtPin};
                        timber.log.Timber.e("Contact %s 's certificate not valid added to keychainpull", objArr);

                        String from = getClass().getSimpleName() + " Current Peer Certificate";
                        KeyValueBlock currentPeerSignatureCert = contact2.currentPeerSignatureCert;
                        AppUtils.logCertificate(from, currentPeerSignatureCert, true);
                        AppUtils.logCertificate(getClass().getSimpleName() + " Next Peer Certificate", contact2.nextPeerSignatureCert, true);
                        Object[] objArr2 = {contact2.getFullQtPin()};
                        timber.log.Timber.e("Error in signature verification %s ", objArr2);
                    }
                }

                // This runs whatever the CRC check above did; applyPacket is reached only when
                // verification succeeds.
                if (verifySignature(packetData, contact2)) {
                    applyPacket(basePacket, contact2);
                } else {
                    Object[] objArr3 = {contact2.qtPin};
                    timber.log.Timber.d("Signature verification failed for contact %s", objArr3);
                }
            }
        }
        return contact;
    }

    public boolean verifySignature(byte[] packetData, Contact contact) {
        // Returns false when either verifier is missing, so packets from such a contact are never
        // applied.
        if (contact.peerAmigoVerifier != null && contact.commonVerifier != null) {
            return verifySignature(packetData, contact.peerAmigoVerifier, contact.commonVerifier);
        }
        return false;
    }

    public Contact findContact(BasePacket basePacket) {
        return Account.instance.roster.getContactByInwardId(basePacket.sequence);
    }
}
