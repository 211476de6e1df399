/*
 * Base class that stores a packet type as an int, as a byte and as that byte's decimal string, and
 * builds a two-byte header from the string.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class Packet {
    public final int packetType;
    public final String packetTypeString;
    public byte packetTypeByte;

    public Packet(int packetType) {
        this.packetType = packetType;
        byte typeByte = (byte) packetType;
        this.packetTypeByte = typeByte;
        this.packetTypeString = String.valueOf(typeByte);
    }

    // Copies data behind a two-byte header built from the packet type string.
    public final byte[] prependHeader(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        byte[] copy = new byte[data.length + 2];
        System.arraycopy(data, 0, copy, 2, data.length);
        // Example: type 86 gives the string 86, so the header bytes are 8 and 6, followed by the
        // data.
        copy[0] = Byte.parseByte(StringsKt.take(this.packetTypeString, 1));
        copy[1] = Byte.parseByte(StringsKt.drop(this.packetTypeString, 1));
        return copy;
    }

}
