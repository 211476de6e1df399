/*
 * Parses a sequence packet: 18-byte header, 16-byte nonce, four-byte counter, then the 132-byte
 * trailer of digest, tag and signature.
 */
package app.wire.packet;

import java.nio.ByteBuffer;

public final class SequencePacket extends Packet {

    public int counter;
    public byte[] nonce;

    public SequencePacket(int id) {
        super(id);
        this.nonce = new byte[16];
    }

    public SequencePacket(byte[] packet,int typeId) {
        super(typeId);
        this.nonce = new byte[16];
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        readHeader(byteBuffer);
        byte[] nonceBytes = this.nonce;
        byteBuffer.get(nonceBytes, 0, nonceBytes.length);
        this.counter = byteBuffer.getInt();
        // Seeking to the last 132 bytes skips any bytes after the counter; for example, a 180-byte
        // packet skips 10 bytes after offset 38.
        if (byteBuffer.remaining() >= 132) {
            byteBuffer.position(packet.length - 132);
        }
        byteBuffer.get(this.digest);
        byteBuffer.get(this.tag);
        byteBuffer.get(this.signature);
    }
}
