/*
 * Decodes a call setup packet and forwards it to the call manager on its main handler. After the
 * header, call id and session id, parsePacket reads a one-byte status index, a two-byte length
 * followed by a descriptor of that length which is handed to the setup's cipher records, a public
 * key, a salt, a length-prefixed flags array and a counted list of 6-byte audio profiles, then the
 * 132-byte signature trailer. applyPacket posts forwardAllowance with the parsed setup to the
 * manager's mainHandler.
 */
package app.packet.handler;

import app.group.message.PacketFactory;
import app.service.CallManager;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import e.a.a.p.call.AudioProfile;
import e.a.a.p.call.CallSetup;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import k.a0.a0;

public final class ChannelMessageHandler extends ContactPacketHandler {
    public ChannelMessageHandler(PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }

    @Override
    public BasePacket parsePacket(byte[] bytes, int i) {
        CallSetup callSetup = new CallSetup();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        callSetup.readHeader(buffer);
        byte[] callId = callSetup.token;
        buffer.get(callId, 0, callId.length);
        byte[] nonce = callSetup.sessionId;
        buffer.get(nonce, 0, nonce.length);
        // The unsigned byte is the CallStatus ordinal; values at or above the enum count are
        // rejected with IllegalArgumentException.
        int modeIndex = buffer.get() & 0xFF;
        CallSetup.CallStatus[] modes = CallSetup.CallStatus.values();
        if (modeIndex >= modes.length) {
            throw new IllegalArgumentException("Unknown call mode " + modeIndex);
        }
        callSetup.status = modes[modeIndex];
        // two length bytes precede the descriptor
        byte[] lengthBytes = new byte[2];
        buffer.get(lengthBytes);
        int descriptorLength = a0.m4(lengthBytes);
        // The decoded length is checked before allocating, so a negative length or one larger than
        // the bytes left fails with BufferUnderflowException instead of a huge allocation.
        if (descriptorLength < 0 || descriptorLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] descriptorBytes = new byte[descriptorLength];
        buffer.get(descriptorBytes);
        // Descriptor bytes are parsed into the setup's cipher records with the flag false.
        callSetup.cipher.parseRecords(descriptorBytes, false);
        byte[] publicKey = callSetup.buffer;
        buffer.get(publicKey, 0, publicKey.length);
        byte[] salt = callSetup.padding;
        buffer.get(salt, 0, salt.length);
        // One unsigned length byte sizes the flags array before it is filled, e.g. a length byte
        // of 3 consumes the next 3 bytes; a zero length gives an empty array.
        buffer.get(callSetup.flags = new byte[buffer.get() & 0xFF]);
        // Up to 255 profiles, each a fixed 6 bytes, e.g. a count of 4 consumes 24 bytes before the
        // trailer.
        int profileCount = buffer.get() & 0xFF;
        AudioProfile[] profiles = new AudioProfile[profileCount];
        for (int index = 0; index < profileCount; index++) {
            byte[] profileBytes = new byte[6];
            buffer.get(profileBytes);
            profiles[index] = new AudioProfile(profileBytes);
        }
        callSetup.segments = profiles;
        // the signature trailer takes the last 132 bytes of the packet
        if (buffer.remaining() >= 132) {
            ((Buffer) buffer).position(bytes.length - 132);
        }
        buffer.get(callSetup.digest);
        buffer.get(callSetup.tag);
        buffer.get(callSetup.signature);
        return callSetup;
    }

    @Override
    public void applyPacket(BasePacket packet, Contact contact) {
        final CallSetup callSetup = (CallSetup) packet;
        CallManager callManager = QTConnectService.instance.storage;
        final CallManager callManager2 = callManager;
        callManager.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The forward runs later on the manager's main handler, not within applyPacket.
                callManager2.forwardAllowance(callSetup);
            }
        });
    }
}
