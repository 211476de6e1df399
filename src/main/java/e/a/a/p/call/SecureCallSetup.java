package e.a.a.p.call;

import app.wire.packet.InfoBlock;
import app.wire.packet.Packet;

/**
 * Outgoing packet of type 12. Unlike CallSetup it has a 32-byte reserved block and no session id or
 * status. version and callType start at 0.
 */
public final class SecureCallSetup extends Packet {
   public byte version;
   public byte callType;
   public byte flags;
   public byte[] token;
   public byte[] reserved;
   public InfoBlock cipher;
   public byte[] buffer;
   public byte[] extra;
   public byte[] payload;
   public AudioProfile[] segmentList;

   public SecureCallSetup() {
      super(12);
      this.token = new byte[16];
      this.reserved = new byte[32];
      this.cipher = new InfoBlock(52);
      this.buffer = new byte[256];
      this.extra = new byte[2];
      byte[] maskBytes = new byte[1];
      byte start = 0;
      int index = 0;
      int count = 1;

      // payload and segmentList each get exactly one element: the byte 1 and a default AudioProfile.
      while(index < count) {
         maskBytes[index] = (byte)1;
         ++index;
      }

      this.payload = maskBytes;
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
