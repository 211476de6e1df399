/*
 * Packet carrying a one-byte prefix, a 20-byte hash and two timestamps, which toSignableBytes lays
 * out after the base header for signing.
 */
package e.a.a.p.packet;

import app.wire.packet.Packet;
import java.nio.ByteBuffer;

public final class HeaderPacket extends Packet {
   public byte[] hashBytes;
   public final int headerSize;
   public byte[] prefix = new byte[1];
   public long timestamp1;
   public long timestamp2;

   public HeaderPacket(int packetType) {
      super(packetType);
      byte[] hash = new byte[20];
      this.hashBytes = hash;
      this.headerSize = hash.length + 1 + 8 + 8;
   }

   // The signed part; the sealed packet goes into body, and toBytes() sends that.
   public byte[] toSignableBytes() {
      // headerSize is 20 + 1 + 8 + 8 = 37, so the buffer is 55 bytes; array() returns the whole
      // backing array.
      ByteBuffer buffer = ByteBuffer.allocate(18 + this.headerSize);
      this.writeHeader(buffer);
      byte[] bytes = buffer.put(this.prefix).put(this.hashBytes).putLong(this.timestamp1).putLong(this.timestamp2).array();
      return bytes;
   }
}
