/*
 * Holds one admin slot of a group state, a one-byte flag and a timestamp; the byte-array
 * constructor reads them from a 9-byte big-endian slice, flag first.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import java.nio.ByteBuffer;

public final class AdminBlock {

    public byte[] flags;
    public long timestamp;

    public AdminBlock() {
        this.flags = new byte[1];
    }

    public AdminBlock(byte[] packet) {
        this.flags = new byte[1];
        Intrinsics.checkNotNullParameter(packet, "packet");
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        byteBuffer.get(this.flags);
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "byteBuffer");
        this.timestamp = byteBuffer.getLong();
    }
}
