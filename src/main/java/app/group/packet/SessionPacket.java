/*
 * Holds session data under packet type 84 and serializes it into a fixed big-endian record whose
 * length is set at construction.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import java.nio.ByteBuffer;

public final class SessionPacket extends Packet {
    public final int size;
    public byte[] publicKey = new byte[32];
    public byte[] sessionKey;
    public byte[] hash;
    public byte[] flags;
    public long timestamp;
    public long expiry;
    public int counter;

    public SessionPacket() {
        super(84);
        this.sessionKey = new byte[32];
        this.flags = new byte[1];
        this.hash = new byte[20];
        // 32 + 1 + 20 + 32 + 4 + 8 + 8 = 105, computed once from the initial array lengths.
        // Replacement arrays must keep those lengths or toBytes overflows or ends with zero bytes.
        this.size = this.publicKey.length + 1 + this.hash.length + this.sessionKey.length + 4 + 8 + 8;
    }

    public byte[] toBytes() {
        ByteBuffer allocate = ByteBuffer.allocate(size);
        allocate.put(this.publicKey);
        allocate.put(this.flags);
        allocate.put(this.hash);
        allocate.put(this.sessionKey);
        allocate.putInt(this.counter);
        allocate.putLong(this.timestamp);
        allocate.putLong(this.expiry);
        byte[] array = allocate.array();
        Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
        return array;
    }

}
