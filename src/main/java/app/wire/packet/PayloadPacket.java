/*
 * Parses a payload packet: 18-byte header, 16-byte IV, 64-byte signature3, eight-byte counter,
 * two-byte length with that many InfoBlock records, a key-value block, then the 132-byte trailer.
 */
package app.wire.packet;

import java.nio.ByteBuffer;

public final class PayloadPacket extends InfoPacket {

    public byte[] iv;
    public byte[] signature3;
    public long counter;
    public KeyValueBlock keyBlock;

    public PayloadPacket(int typeId) {
        super(typeId);
        this.iv = new byte[16];
        this.signature3 = new byte[64];
    }

    public PayloadPacket(byte[] packet, int typeId) {
        super(typeId);
        this.iv = new byte[16];
        this.signature3 = new byte[64];
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        readHeader(byteBuffer);
        byte[] ivBytes = this.iv;
        byteBuffer.get(ivBytes, 0, ivBytes.length);
        byteBuffer.get(this.signature3);
        this.counter = byteBuffer.getLong();
        byte[] lengthBytes = new byte[2];
        byteBuffer.get(lengthBytes);
        byte[] records = new byte[ByteBuffer.wrap(lengthBytes).getShort() & 0xffff];
        byteBuffer.get(records);
        // The length prefix was already consumed here, so parseRecords runs without one.
        this.info.parseRecords(records, false);
        // The key section is whatever precedes the trailer; if empty, KeyValueBlock still tries to
        // read its 97-byte prefix and throws BufferUnderflowException, so the section needs at
        // least 97 bytes.
        byte[] keyBytes = new byte[Math.max(0, byteBuffer.remaining() - 132)];
        byteBuffer.get(keyBytes);
        this.keyBlock = new KeyValueBlock(keyBytes);
        if (byteBuffer.remaining() >= 132) {
            byteBuffer.position(packet.length - 132);
        }
        byteBuffer.get(this.digest);
        byteBuffer.get(this.tag);
        byteBuffer.get(this.signature);
    }
}
