package app.group.packet;

import java.nio.ByteBuffer;

public final class AdminBlock {

    public byte[] flags;
    public long timestamp;

    public AdminBlock() {
        this.flags = new byte[1];
    }

    /**
     * Reads 1 flag byte, then a big-endian timestamp. The input needs at least 9 bytes, and extra
     * bytes are ignored.
     */
    public AdminBlock(byte[] packet) {
        this.flags = new byte[1];
        q.v.c.j_2.e(packet, "packet");
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        byteBuffer.get(this.flags);
        q.v.c.j_2.d(byteBuffer, "byteBuffer");
        this.timestamp = byteBuffer.getLong();
    }
}
