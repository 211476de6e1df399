/*
 * Parses a key-request packet and, once its signature is verified, queues a GroupAdminInviteTask
 * on the group data service's event bus. The field order read here matches the accept handler:
 * header, version, salt, two keys, counter, packet signature, then digest, tag and signature.
 * applyPacket relies on parsePacket having filled all of these.
 */
package app.group.packet2;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.eventbus.EventBus;
import app.packet.handler.ContactPacketHandler;
import app.group.message.PacketFactory;
import app.wire.packet.BasePacket;
import app.group.packet.KeyRequestPacket;
import app.service.GroupAdminInviteTask;
import app.service.PacketListener;

import java.nio.ByteBuffer;

public final class GroupInviteHandler extends ContactPacketHandler {

    @Override
    public BasePacket parsePacket(byte[] data, int dataLen) {
        KeyRequestPacket packet = new KeyRequestPacket();

        ByteBuffer byteArray = ByteBuffer.wrap(data);
        packet.readHeader(byteArray);
        packet.version = byteArray.getInt();
        // Array fields are filled to their full length as defined by KeyRequestPacket; too few
        // bytes raise BufferUnderflowException.
        byteArray.get(packet.salt);
        byteArray.get(packet.keyA);
        byteArray.get(packet.keyB);
        packet.counter = byteArray.getLong();
        byteArray.get(packet.packetSignature);
        // the trailing fields occupy the last 132 bytes
        if (byteArray.remaining() >= 132) {
            // Jumps to the fixed 132-byte tail when enough bytes remain. Otherwise the tail fields
            // are read directly after packetSignature.
            byteArray.position(data.length - 132);
        }

        byteArray.get(packet.digest);

        byteArray.get(packet.tag);

        byteArray.get(packet.signature);
        return packet;
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        KeyRequestPacket groupInvitePacket = (KeyRequestPacket) packet;
        // keyA from the packet itself verifies packetSignature. A mismatch is logged and ends
        // handling without posting anything.
        if (!Encryption.verifySignature(groupInvitePacket.signedData(), groupInvitePacket.packetSignature, groupInvitePacket.keyA)) {
            timber.log.Timber.e("Signature not valid", new Object[0]);
            return;
        }
        EventBus eventBus = GroupDataService.instance;
        // The Base64 salt becomes the request ID, so repeated salts yield the same ID.
        String uniqueRequestID = AppUtils.encodeBase64(groupInvitePacket.salt);
        GroupAdminInviteTask groupAdminInviteTask = new GroupAdminInviteTask(groupInvitePacket, contact, uniqueRequestID);
        eventBus.ensureStarted();
        eventBus.handler.post(groupAdminInviteTask);
    }

    public GroupInviteHandler(GroupService groupService, PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }
}
