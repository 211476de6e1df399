/*
 * Decodes a call-event packet from raw bytes and hands it to the call manager. parsePacket reads,
 * in order, the header, a call id, a session id, a one-byte event type and, for the two
 * acknowledge types only, a 16-byte token, then reads digest, tag and signature from the trailer.
 * applyPacket casts the result back to CallEvent and posts forwardHangup to the manager's
 * mainHandler, so the manager's work runs on that handler's thread rather than the caller's.
 */
package app.packet.handler;

import app.group.message.PacketFactory;
import app.service.CallManager;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import e.a.a.p.call.CallEvent;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AcknowledgeHandler extends ContactPacketHandler {
    public AcknowledgeHandler(PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }

    @Override
    public BasePacket parsePacket(byte[] bytes, int i) {
        CallEvent callEvent = new CallEvent();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        callEvent.readHeader(buffer);
        byte[] callId = callEvent.secret;
        // Each get fills the CallEvent's own array in place, so the preallocated field length
        // decides how many bytes are consumed.
        buffer.get(callId, 0, callId.length);
        byte[] nonce = callEvent.sessionId;
        buffer.get(nonce, 0, nonce.length);
        // Masking with 0xFF makes the byte unsigned, e.g. 0xFE reads as 254 rather than -2, so the
        // upper bound check alone rejects every out-of-range value.
        int typeIndex = buffer.get() & 0xFF;
        CallEvent.CallEventType[] types = CallEvent.CallEventType.values();
        if (typeIndex >= types.length) {
            throw new IllegalArgumentException("Unknown call event type " + typeIndex);
        }
        // The wire value is the enum ordinal, so reordering CallEventType constants changes how
        // packets are read.
        CallEvent.CallEventType type = types[typeIndex];
        callEvent.eventStatus = type;
        // acknowledgements carry an extra 16-byte token
        if (type == CallEvent.CallEventType.ACKNOWLEDGE || type == CallEvent.CallEventType.ACKNOWLEDGE_ANSWER) {
            buffer.get(callEvent.payload = new byte[16]);
        }
        // the signature trailer takes the last 132 bytes of the packet
        if (buffer.remaining() >= 132) {
            ((Buffer) buffer).position(bytes.length - 132);
        }
        // If too few bytes remain for these three arrays, ByteBuffer throws
        // BufferUnderflowException and no packet is returned.
        buffer.get(callEvent.digest);
        buffer.get(callEvent.tag);
        buffer.get(callEvent.signature);
        return callEvent;
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        final CallEvent request = (CallEvent) packet;
        CallManager callManager = QTConnectService.instance.storage;
        final CallManager callManager2 = callManager;
        callManager.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                callManager2.forwardHangup(request);
            }
        });
    }
}
