/*
 * Decodes a secure call setup packet and passes it, together with the sending contact, to the call
 * manager. Its layout follows the plain setup packet but puts raw version and flags bytes after
 * the call id instead of a status enum, then a reserved block, a length-checked descriptor for the
 * cipher records, a public key, an extra block, a length-prefixed payload and a counted list of
 * 6-byte audio profiles. applyPacket posts onCallRequest to the manager's mainHandler.
 */
package app.packet.handler;

import app.group.message.PacketFactory;
import app.service.CallManager;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import e.a.a.p.call.AudioProfile;
import e.a.a.p.call.SecureCallSetup;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import k.a0.a0;

public final class CommandPacketHandler extends ContactPacketHandler {
    public CommandPacketHandler(PacketListener packetTransport, PacketFactory packetGenerator) {
        super(packetTransport, packetGenerator);
    }

    @Override
    public BasePacket parsePacket(byte[] bytes, int i) {
        SecureCallSetup callSetup = new SecureCallSetup();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        callSetup.readHeader(buffer);
        byte[] callId = callSetup.token;
        buffer.get(callId, 0, callId.length);
        // Version and flags are stored as raw signed bytes with no range check, unlike the status
        // byte of the plain setup packet.
        callSetup.version = buffer.get();
        callSetup.flags = buffer.get();
        byte[] nonce = callSetup.reserved;
        buffer.get(nonce, 0, nonce.length);
        // two length bytes precede the descriptor
        byte[] lengthBytes = new byte[2];
        buffer.get(lengthBytes);
        int descriptorLength = a0.m4(lengthBytes);
        // A negative decoded length or one past the remaining bytes raises
        // BufferUnderflowException before any allocation.
        if (descriptorLength < 0 || descriptorLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] descriptorBytes = new byte[descriptorLength];
        buffer.get(descriptorBytes);
        callSetup.cipher.parseRecords(descriptorBytes, false);
        byte[] publicKey = callSetup.buffer;
        buffer.get(publicKey, 0, publicKey.length);
        byte[] salt = callSetup.extra;
        buffer.get(salt, 0, salt.length);
        // An unsigned length byte (0 to 255) sizes the payload, which is then filled from the
        // following bytes.
        buffer.get(callSetup.payload = new byte[buffer.get() & 0xFF]);
        int profileCount = buffer.get() & 0xFF;
        AudioProfile[] profiles = new AudioProfile[profileCount];
        // Each profile takes exactly 6 bytes; the loop runs profileCount times, so a zero count
        // leaves an empty array.
        for (int index = 0; index < profileCount; index++) {
            byte[] profileBytes = new byte[6];
            buffer.get(profileBytes);
            profiles[index] = new AudioProfile(profileBytes);
        }
        callSetup.segmentList = profiles;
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

        final  SecureCallSetup request = (SecureCallSetup) packet;

        CallManager callManager = QTConnectService.instance.storage;

        final CallManager callManager2 = callManager;
        callManager.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The callback captures the contact argument, so the manager receives the sender
                // along with the request.
                callManager2.onCallRequest(request, contact);
            }
        });
    }
}
