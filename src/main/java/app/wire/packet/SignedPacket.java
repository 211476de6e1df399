/*
 * Parses a signed packet with type id 31: an 18-byte header, a two-byte unsigned length, that many
 * InfoBlock records, and a trailing digest, tag and signature.
 */
package app.wire.packet;

import java.nio.ByteBuffer;

public class SignedPacket extends InfoPacket {

    public SignedPacket() {
        super(31);
    }

    public SignedPacket(byte[] packet) {
        super(31);
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        readHeader(byteBuffer);
        byte[] lengthBytes = new byte[2];
        byteBuffer.get(lengthBytes);
        // Lengths up to 65535 are read unsigned; a length past the buffer end throws
        // BufferUnderflowException.
        byte[] records = new byte[ByteBuffer.wrap(lengthBytes).getShort() & 0xffff];
        byteBuffer.get(records);
        this.info.parseRecords(records, false);
        // The last 132 bytes hold digest, tag and signature.
        if (byteBuffer.remaining() >= 132) {
            // Any bytes between the records and the trailer are skipped by this seek.
            byteBuffer.position(packet.length - 132);
        }
        byteBuffer.get(this.digest);
        byteBuffer.get(this.tag);
        byteBuffer.get(this.signature);
    }
}
