/*
 * Parses a key-exchange packet and, if its signature checks out, passes it on as a
 * GroupDataSendTask posted to the group data service's event bus. parsePacket fills the
 * KeyExchangePacket fields in wire order, and applyPacket reads them afterwards. Apart from the
 * signature check, applyPacket only queues work and does nothing else on the caller's thread.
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
import app.group.packet.KeyExchangePacket;
import app.service.GroupDataSendTask;
import app.service.PacketListener;

import java.nio.ByteBuffer;

public final class GroupAcceptHandler extends ContactPacketHandler {

    @Override
    public BasePacket parsePacket(byte[] data, int dataLen) {
        KeyExchangePacket packet = new KeyExchangePacket();

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);

        packet.readHeader(byteBuffer);
        packet.version = byteBuffer.getInt();
        // Each get(byte[]) fills the whole target array, so field sizes come from
        // KeyExchangePacket; a buffer that is too short throws BufferUnderflowException.
        byteBuffer.get(packet.salt);
        byteBuffer.get(packet.keyA);
        byteBuffer.get(packet.keyB);
        packet.counter = byteBuffer.getLong();
        byteBuffer.get(packet.packetSignature);
        // the trailing fields occupy the last 132 bytes
        if (byteBuffer.remaining() >= 132) {
            // When at least 132 bytes remain, any bytes between packetSignature and that tail are
            // skipped. With fewer left, digest is read straight after packetSignature.
            byteBuffer.position(data.length - 132);
        }

        byteBuffer.get(packet.digest);

        byteBuffer.get(packet.tag);

        byteBuffer.get(packet.signature);
        return packet;
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        KeyExchangePacket groupAcceptPacket = (KeyExchangePacket) packet;
        // The signature over signedData() is checked with keyA from the same packet. On failure
        // the packet is logged and dropped, and no task is posted.
        if (!Encryption.verifySignature(groupAcceptPacket.signedData(), groupAcceptPacket.packetSignature, groupAcceptPacket.keyA)) {
            timber.log.Timber.e("Signature not valid", new Object[0]);
            return;
        }
        EventBus eventBus = GroupDataService.instance;
        // The request ID is the Base64 of the salt, so two packets with the same salt get the same
        // ID.
        String uniqueRequestID = AppUtils.encodeBase64(groupAcceptPacket.salt);
        GroupDataSendTask groupDataSendTask = new GroupDataSendTask(groupAcceptPacket, contact, uniqueRequestID);
        eventBus.ensureStarted();
        eventBus.handler.post(groupDataSendTask);
    }

    public GroupAcceptHandler(GroupService groupService, PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }
}
