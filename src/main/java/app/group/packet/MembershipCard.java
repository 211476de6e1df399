/*
 * Holds one member's card and converts it to and from bytes. The 240-byte form holds timestamp,
 * number, a 64-byte signature, a public key, a session key, a 32-byte encrypted field and a
 * 64-byte MAC tag. The 308-byte form adds a skipped four-byte int and a 64-byte extra block.
 * toBytes always writes the 240-byte form.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import android.annotation.SuppressLint;
import kotlin.text.StringsKt;

import java.nio.ByteBuffer;

@SuppressLint({"ParcelCreator"})
public final class MembershipCard {
    public byte[] publicKey = new byte[32];
    public byte[] sessionKey = new byte[32];
    public byte[] signature = new byte[64];
    public long timestamp;
    public long number;
    public byte[] encrypted = new byte[32];

    public byte[] macTag = new byte[64];
    public byte[] extra = new byte[64];

    public MembershipCard() {
    }

    // Left-pads the decimal number with zeros to 10 characters and requires exactly 10. Example:
    // 42 gives 0000000042, while an 11-digit number throws IllegalArgumentException.
    public final String getNumber() {
        String string = StringsKt.padStart(String.valueOf(this.number), 10, '0');
        boolean notEquals = string.length() == 10;
        if (!notEquals) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        return string;
    }


    // The length is checked first: 240 bytes without the extra block, 308 with it (240 + 4 + 64).
    // Any other length throws IllegalArgumentException. Fields are read in wire order, not
    // declaration order.
    public final void parse(byte[] packet, boolean withExtra) {
        Intrinsics.checkNotNullParameter(packet, "packet");
        if (withExtra) {
            boolean notEquals = packet.length == 308;
            if (!notEquals) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
        } else if (!(packet.length == 240)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "byteBuffer");
        this.timestamp = byteBuffer.getLong();
        this.number = byteBuffer.getLong();

        byteBuffer.get(this.signature);
        byteBuffer.get(this.publicKey);
        byteBuffer.get(this.sessionKey);
        byteBuffer.get(this.encrypted);
        byteBuffer.get(this.macTag);
        if (withExtra) {
            // The int is consumed only to reach the extra block; its value is not kept.
            byteBuffer.getInt();
            byteBuffer.get(this.extra);
        }
    }



    public final byte[] toBytes() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(240);
        byteBuffer.putLong(this.timestamp);
        byteBuffer.putLong(this.number);
        byteBuffer.put(this.signature);
        byteBuffer.put(this.publicKey);
        byteBuffer.put(this.sessionKey);
        byteBuffer.put(this.encrypted);
        byteBuffer.put(this.macTag);
        byte[] array = byteBuffer.array();
        Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
        return array;
    }

    public MembershipCard(byte[] packet, boolean withExtra) {
        this();
        Intrinsics.checkNotNullParameter(packet, "packet");
        parse(packet, withExtra);
    }
}
