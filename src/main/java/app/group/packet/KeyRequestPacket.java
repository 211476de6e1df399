/*
 * Carries a key request as packet type 43. signedData builds a 92-byte big-endian string from
 * every field except packetSignature.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import app.wire.packet.Packet;

import java.nio.ByteBuffer;

public final class KeyRequestPacket extends Packet {
    public int version = 2;
    public byte[] salt = new byte[16];
    public byte[] keyA = new byte[32];
    public byte[] keyB = new byte[32];
    public long counter;
    public byte[] packetSignature = new byte[64];

    public KeyRequestPacket() {
        super(43);
    }

    public final byte[] signedData() {
        // 4 + 16 + 32 + 32 + 8 = 92. The salt and keys must keep their default lengths or the
        // buffer overflows or ends with zero bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(92);
        byteBuffer.putInt(this.version);
        byteBuffer.put(this.salt);
        byteBuffer.put(this.keyA);
        byteBuffer.put(this.keyB);
        byteBuffer.putLong(this.counter);
        byte[] array = byteBuffer.array();
        Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
        return array;
    }
}
