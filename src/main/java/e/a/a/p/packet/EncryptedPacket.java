/*
 * Reads a type-3 packet whose first 16 bytes are big-endian timestamp and sequence longs. The
 * constructor taking only the bytes keeps the rest as raw payload. The key-taking constructor
 * decrypts the rest with decryptWithBox and parses it into state, leaving payload null.
 */
package e.a.a.p.packet;

import app.wire.packet.BasePacket;
import app.group.packet.DataPacket;
import com.gartanex.qtconnect.utis.Encryption;
import java.nio.ByteBuffer;

public final class EncryptedPacket extends BasePacket {
   public final DataPacket state = new DataPacket();
   public byte[] payload;

   public EncryptedPacket() {
      super();
      this.type = 3;
   }

   public final DataPacket getState() {
      return this.state;
   }

   public EncryptedPacket(byte[] packet) {
      this();
      ByteBuffer buffer = ByteBuffer.wrap(packet);
      this.timestamp = buffer.getLong();
      this.sequence = buffer.getLong();
      // A 40-byte packet gives a 24-byte payload; fewer than 16 bytes throws
      // BufferUnderflowException.
      byte[] payloadBytes = new byte[buffer.remaining()];
      this.payload = payloadBytes;
      buffer.get(payloadBytes);
   }

   public EncryptedPacket(byte[] packet, byte[] publicKey, byte[] privateKey) {
      this();
      ByteBuffer buffer = ByteBuffer.wrap(packet);
      this.timestamp = buffer.getLong();
      this.sequence = buffer.getLong();
      byte[] encrypted = new byte[buffer.remaining()];
      buffer.get(encrypted);
      byte[] decrypted = Encryption.decryptWithBox(publicKey, privateKey, encrypted);
      this.state.parse(decrypted);
   }
}
