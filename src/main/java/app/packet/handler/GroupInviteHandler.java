/*
 * Turns a group invite received from a contact into a group creation event on the group event bus.
 * parsePacket reads the header, salt and two key arrays, each filling the packet's preallocated
 * field, then the 132-byte signature trailer. applyPacket encodes the salt as base64 and keyA as
 * URL-safe base64, using the latter as the identity key, wraps both with the packet and sender in
 * an AddMemberTask, and posts it inside a GroupCreateEvent.
 */
package app.packet.handler;

import app.eventbus.EventBus;
import app.eventbus.AppUtils;
import app.group.message.PacketFactory;
import app.service.AddMemberTask;
import app.service.GroupCreateEvent;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.group.packet.GroupInfoPacket;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class GroupInviteHandler extends ContactPacketHandler {
    public GroupInviteHandler(GroupService groupService, PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }

    @Override
    public BasePacket parsePacket(byte[] bytes, int i) {
        GroupInfoPacket groupInfoPacket = new GroupInfoPacket();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        groupInfoPacket.readHeader(buffer);
        buffer.get(groupInfoPacket.salt);
        buffer.get(groupInfoPacket.keyA);
        buffer.get(groupInfoPacket.keyB);
        // the signature trailer takes the last 132 bytes of the packet
        if (buffer.remaining() >= 132) {
            ((Buffer) buffer).position(bytes.length - 132);
        }
        buffer.get(groupInfoPacket.digest);
        buffer.get(groupInfoPacket.tag);
        buffer.get(groupInfoPacket.signature);
        return groupInfoPacket;
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        GroupInfoPacket channelPassPacket = (GroupInfoPacket) packet;

        EventBus eventBus = GroupDataService.eventBus;
        String encodeToString = AppUtils.encodeBase64(channelPassPacket.salt);
        // The URL-safe encoding of keyA serves as the identity key both for the task and for the
        // event.
        String identityKey = AppUtils.encodeUrlSafeBase64(channelPassPacket.keyA);
        timber.log.Timber.d("Group invite received %s", identityKey);
        AddMemberTask addMemberTask = new AddMemberTask(identityKey, channelPassPacket, contact, encodeToString);
        GroupCreateEvent groupCreateEvent = new GroupCreateEvent(identityKey, addMemberTask);
        // The bus is started before its handler is used for the post.
        eventBus.ensureStarted();
        eventBus.handler.post(groupCreateEvent);
    }
}
