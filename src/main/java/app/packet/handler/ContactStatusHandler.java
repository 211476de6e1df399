/*
 * Handles contact status packets of types 5 and 6 from a known contact. On type 5, a contact in
 * status 2, 3 or 6 is moved to status 5 and saved, a contact already in status 5 is answered
 * again, and both cases send a type 6 hello packet back; other statuses are ignored. Presence
 * comes from the packet counter: 2 when it equals 1, otherwise 1.
 */
package app.packet.handler;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.MessageService;

import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.SequencePacket;

public class ContactStatusHandler extends ContactPacketHandler {
    public final MessageService messageService;

    public ContactStatusHandler(PacketListener transport, PacketFactory packetGenerator, MessageService messageService) {
        super(transport, packetGenerator);
        this.messageService = messageService;
    }

    @Override
    public BasePacket parsePacket(byte[] packetData, int typeId) {
        return new SequencePacket(packetData, typeId);
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        SequencePacket sequencePacket = (SequencePacket) packet;
        // The dispatcher already passes the reduced id, so this leaves 5 and 6 unchanged.
        int type = sequencePacket.typeId % 127;
        if (type == 5) {
            int status = contact.status;
            if (status != 2 && status != 3 && status != 6) {
                if (status == 5) {
                    contact.canChatError = 0;
                    BasePacket packetState2 = this.packetGenerator.buildHelloPacket(contact, Account.instance, 6);
                    this.transport.onContactCertPacket(packetState2.toBytes(), contact);
                    if (sequencePacket.counter == 1) {
                        contact.updatePresence(2);
                    } else {
                        contact.updatePresence(1);
                    }
                    this.messageService.refreshContacts();
                    this.messageService.refreshChats();
                    return;
                }
                return;
            }
            contact.canChatError = 0;
            // The new status is saved before the hello packet is built and sent.
            contact.status = 5;
            contact.save();
            BasePacket packetState = this.packetGenerator.buildHelloPacket(contact, Account.instance, 6);
            this.transport.onContactCertPacket(packetState.toBytes(), contact);
            if (sequencePacket.counter == 1) {
                contact.updatePresence(2);
            } else {
                contact.updatePresence(1);
            }
            this.messageService.refreshContacts();
            // Only this first-acceptance path calls onContactAccepted; the repeat path refreshes
            // chats instead.
            this.messageService.onContactAccepted();
            return;
        }
        if (type == 6) {
            if (sequencePacket.counter == 1) {
                contact.updatePresence(2);
            } else {
                contact.updatePresence(1);
            }
            this.messageService.refreshChats();
        }
    }
}
