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

    /**
     * The layout is header, call id, nonce and one type byte, then the optional token and the
     * signature trailer.
     */
    @Override
    public BasePacket parsePacket(byte[] bytes, int i) {
        CallEvent callEvent = new CallEvent();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        callEvent.readHeader(buffer);
        byte[] callId = callEvent.callId;
        buffer.get(callId, 0, callId.length);
        byte[] nonce = callEvent.nonce;
        buffer.get(nonce, 0, nonce.length);
        int typeIndex = buffer.get() & 0xFF;
        CallEvent.Type[] types = CallEvent.Type.values();
        // The type byte is read unsigned, and an index past the last Type constant is rejected.
        if (typeIndex >= types.length) {
            throw new IllegalArgumentException("Unknown call event type " + typeIndex);
        }
        CallEvent.Type type = types[typeIndex];
        callEvent.type = type;
        // acknowledgements carry an extra 16-byte token
        if (type == CallEvent.Type.ACKNOWLEDGE || type == CallEvent.Type.ACKNOWLEDGE_ANSWER) {
            // Other event types carry no token, so acknowledgeToken is left as CallEvent sets it.
            buffer.get(callEvent.acknowledgeToken = new byte[16]);
        }
        // the signature trailer takes the last 132 bytes of the packet
        if (buffer.remaining() >= 132) {
            ((Buffer) buffer).position(bytes.length - 132);
        }
        // With fewer than 132 bytes left, the trailer is read from wherever the token or type byte
        // ended.
        buffer.get(callEvent.signature);
        buffer.get(callEvent.verifierKey);
        buffer.get(callEvent.integrityTag);
        return callEvent;
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        final CallEvent request = (CallEvent) packet;
        CallManager callManager = QTConnectService.instance.callManager;
        final CallManager callManager2 = callManager;
        // forwardHangup runs later on the call manager's main handler thread.
        callManager.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                callManager2.forwardHangup(request);
            }
        });
    }
}
