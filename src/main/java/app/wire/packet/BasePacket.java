/*
 * Shared fields and helpers for packets: a type byte, a body, a sequence number and a timestamp,
 * plus a freshness check, a two-byte code decoder and type-prefixed serialization.
 */
package app.wire.packet;

public abstract class BasePacket {

    /**
     * For example, {17, 5} gives 17 % 9 = 8, so the result is 80 + 5 = 85, while {4, x} gives 4; a
     * negative byte yields a negative remainder.
     */
    public static int decodeCode(byte[] code) {
        int value = code[0] % 9;
        return (value == 8 || value == 6 || value == 1) ? (value * 10) + (code[1] % 9) : value;
    }

    // True when the timestamp lies within five minutes of the current time.
    public boolean isFresh() {
        long now = System.currentTimeMillis();
        long time = this.timestamp;
        return time <= 300000 + now && time >= now - 300000;
    }

    /**
     * Output is the body shifted by one byte behind the type byte, so it is always body.length + 1
     * long.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[this.body.length + 1];
        System.arraycopy(this.body, 0, bytes, 1, this.body.length);
        bytes[0] = this.type;
        return bytes;
    }

    public byte type;
    public byte[] body;
    public long sequence = 0;
    public long timestamp = 0;
}
