package app.group.packet;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain message data inside a sealed 1:1 or group message: 8-byte timestamp, 4-byte sequence, then
 * entries of a one-letter key, a two-byte length and the value. "P" holds a text
 * body, "T" the kind, "R" a referred uuid, "A" a quote; files add "M", "n", "s", "t", "x", "B",
 * "h", "e", "o", "a", "F".
 */
public final class DataPacket {
    public long timestamp;
    public int sequence;
    public HashMap<String, byte[]> entries = new HashMap<>();
    // the group message receiver reads the entries under this name
    public final HashMap<String, byte[]> messageHashMap = entries;

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getSequence() {
        return this.sequence;
    }

    public HashMap<String, byte[]> getEntries() {
        return this.entries;
    }

    public byte[] toBytes() {
        int size = 12;
        for (Map.Entry<String, byte[]> entry : this.entries.entrySet()) {
            size += 3 + entry.getValue().length;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(size).putLong(this.timestamp).putInt(this.sequence);
        for (Map.Entry<String, byte[]> entry : this.entries.entrySet()) {
            byteBuffer.put(entry.getKey().getBytes(StandardCharsets.UTF_8)[0]);
            byteBuffer.putShort((short) entry.getValue().length);
            byteBuffer.put(entry.getValue());
        }
        return byteBuffer.array();
    }

    public void parse(byte[] packet) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        this.timestamp = byteBuffer.getLong();
        this.sequence = byteBuffer.getInt();
        while (byteBuffer.remaining() > 0) {
            byte[] key = new byte[1];
            byteBuffer.get(key);
            byte[] value = new byte[byteBuffer.getShort() & 0xffff];
            byteBuffer.get(value);
            this.entries.put(new String(key, StandardCharsets.UTF_8), value);
        }
    }
}
