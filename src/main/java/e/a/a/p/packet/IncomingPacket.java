/*
 * Splits a received packet into two big-endian longs (timestamp, sequence), a payload, an int
 * checksum and 64 bytes of padding.
 */
package e.a.a.p.packet;

import java.nio.ByteBuffer;

public final class IncomingPacket extends Packet {
   public int checksum;
   public byte[] padding;
   public byte[] payload;
   public long sequence;
   public long timestamp;

   public IncomingPacket(int packetType) {
      super(packetType);
      this.padding = new byte[64];
   }

   public final byte[] getPayload() {
      return this.payload;
   }

   public final long getSequence() {
      return this.sequence;
   }

   public IncomingPacket(byte[] packet, int packetType) {
      super(packetType);
      this.padding = new byte[64];
      ByteBuffer buffer = ByteBuffer.wrap(packet);
      this.timestamp = buffer.getLong();
      this.sequence = buffer.getLong();
      // the last 68 bytes hold the int checksum and the 64-byte padding
      byte[] payloadBytes = new byte[buffer.remaining() - 68];
      this.payload = payloadBytes;
      buffer.get(payloadBytes);
      this.checksum = buffer.getInt();
      buffer.get(this.padding);
   }
}
