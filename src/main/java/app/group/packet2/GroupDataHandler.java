/*
 * Turns a group state packet into a GroupCreateEvent. decodePacket splits the bytes into sender
 * key, timestamp and payload. handlePacket wraps the packet and the group's identity key in an
 * ExitCardProcessor and posts it to the group data service's event bus instead of processing it
 * here.
 */
package app.group.packet2;

import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;

import app.eventbus.EventBus;
import app.group.packet.Packet;
import app.group.packet.StatePacket;
import app.service.ExitCardProcessor;
import app.service.GroupCreateEvent;

import java.nio.ByteBuffer;

public final class GroupDataHandler extends GroupPacketHandler {
    @Override
    public Packet decodePacket(byte[] data, int mode) {
        StatePacket packet = new StatePacket();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.get(packet.publicKey);
        packet.timestamp = buffer.getLong();
        // everything after the header is the payload
        byte[] payload = new byte[buffer.remaining()];
        buffer.get(payload);
        packet.payload = payload;
        return packet;
    }

    @Override
    public void handlePacket(Packet packet, GroupDetail groupDetail) {
        EventBus eventBus = GroupDataService.instance;
        String identityKey = groupDetail.groupIdentityKey;
        StatePacket payload = (StatePacket) packet;
        ExitCardProcessor processor = new ExitCardProcessor(identityKey, payload);
        GroupCreateEvent groupCreateEvent = new GroupCreateEvent(identityKey, processor);
        // The bus is started on each call before its handler is used for posting.
        eventBus.ensureStarted();
        eventBus.handler.post(groupCreateEvent);
    }

    public GroupDataHandler(GroupService groupService) {
        super();
    }
}
