/*
 * Base for typed packets: fixes the 132-byte trailer sizes (digest 64, tag 4, signature 64) and
 * reads and writes the 18-byte header of masked type id, sequence and timestamp.
 */
package app.wire.packet;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

public abstract class Packet extends BasePacket {

    public void readHeader(ByteBuffer byteBuffer) {
        byte[] header = new byte[2];
        byteBuffer.get(header);
        // The id is read unsigned and reduced modulo 127, replacing the id passed to the
        // constructor; an id of 127 reads back as 0.
        this.typeId = (ByteBuffer.wrap(Arrays.copyOfRange(header, 0, 2)).getShort() & 0xffff) % 127;
        this.sequence = byteBuffer.getLong();
        this.timestamp = byteBuffer.getLong();
    }

    public byte[] digest;
    public byte[] signature;
    public byte[] tag;
    public int typeId;

    /**
     * Ids outside 0 to 127 are rejected; the type byte is zero unless a subclass sets it.
     */
    public Packet(int typeId) {
        this.digest = new byte[64];
        this.signature = new byte[64];
        this.tag = new byte[4];
        this.type = (byte) 0;
        if (typeId > 127 || typeId < 0) {
            throw new IllegalArgumentException();
        }
        this.typeId = typeId;
    }

    // Writes a random multiple of 127 plus the type id, so the id is recovered modulo 127.
    public ByteBuffer writeHeader(ByteBuffer byteBuffer) {
        // For example, a draw of 1000 floors to 889 (7 × 127); adding id 30 gives 919, and 919 %
        // 127 = 30. The largest value, 64516 + 127, stays under 65535.
        int randomInt = (((new SecureRandom().nextInt(64535) & Integer.MAX_VALUE) / 127) * 127) + this.typeId;
        if (randomInt > 65535 || randomInt < 0) {
            throw new RuntimeException("Logical error");
        }
        // Values above 32767 are stored as negative shorts, which readHeader undoes with its
        // unsigned mask.
        byteBuffer.putShort((short) randomInt);
        byteBuffer.putLong(this.sequence);
        byteBuffer.putLong(this.timestamp);
        return byteBuffer;
    }
}
