package e.a.a.p.call;

import app.wire.packet.InfoBlock;
import app.wire.packet.Packet;

/**
 * Outgoing packet of type 12. Unlike CallSetup it has a 32-byte key32 and no session id or status.
 * firstByte and secondByte start at 0.
 */
public final class SecureCallSetup extends Packet {
   public byte firstByte;
   public byte secondByte;
   public byte[] token;
   public byte[] key32;
   public InfoBlock cipher;
   public byte[] buffer;
   public byte[] padding;
   public byte[] mask;
   public AudioProfile[] segmentList;

   public SecureCallSetup() {
      super(12);
      this.token = new byte[16];
      this.key32 = new byte[32];
      this.cipher = new InfoBlock(52);
      this.buffer = new byte[256];
      this.padding = new byte[2];
      byte[] maskBytes = new byte[1];
      byte start = 0;
      int index = 0;
      int count = 1;

      // mask and segmentList each get exactly one element: the byte 1 and a default AudioProfile.
      while(index < count) {
         maskBytes[index] = (byte)1;
         ++index;
      }

      this.mask = maskBytes;
      AudioProfile[] profiles = new AudioProfile[1];

      for(int slot = start; slot < count; ++slot) {
         profiles[slot] = new AudioProfile();
      }

      this.segmentList = profiles;
   }

   public final byte[] getToken() {
      return this.token;
   }
}
