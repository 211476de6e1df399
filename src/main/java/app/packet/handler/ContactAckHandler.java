/*
 * Applies a signed acknowledgement from a contact by refreshing that contact's certificate data.
 * parsePacket wraps the whole byte array in a SignedPacket; applyPacket copies the header and
 * primary block into a fresh InfoBlock set as the contact's extended address card, updates the
 * peer signature certificate and stores the secondary block as the next one, caps the status at 5
 * and saves the contact.
 */
package app.packet.handler;

import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.InfoBlock;
import app.wire.packet.SignedPacket;

import com.gartanex.qtconnect.model.Contact;

public class ContactAckHandler extends ContactPacketHandler {
    public ContactAckHandler(PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }

    @Override
    public BasePacket parsePacket(byte[] packet, int fromIndex) {
        BasePacket packetRq = new SignedPacket(packet);
        return packetRq;
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        SignedPacket requestResponsePacket = (SignedPacket) packet;
        InfoBlock infoBlock = requestResponsePacket.info;
        // Only header and primary block are copied into the new block; the secondary block is kept
        // separately as the next certificate.
        InfoBlock newInfoBlock = new InfoBlock(51);
        newInfoBlock.setHeader(infoBlock.header);
        newInfoBlock.setPrimaryBlock(infoBlock.primaryBlock);
        contact.setExtendedAddressCard(newInfoBlock);
        contact.updatePeerSignatureCert(infoBlock.primaryBlock);
        contact.nextPeerSignatureCert = infoBlock.secondaryBlock;

        // A status above 5 is brought down to 5 and canChatError cleared; a status of 5 or lower
        // is left as it is.
        if (contact.status > 5) {
            contact.status = 5;
            contact.canChatError = 0;
        }

        // Saving happens once, after every field update, so the stored contact reflects all of
        // them together.
        contact.save();
    }
}
