/*
 * Call setup packet built with packet code 14. It starts with zeroed 16-byte session id and token,
 * status CALL_NOT_ALLOWED, a 52-sized InfoBlock and a 256-byte buffer. The flags and segments
 * arrays each hold one element: the byte 1 and a default AudioProfile (8000 Hz, mode 0).
 */
package e.a.a.p.call;

import app.wire.packet.InfoBlock;
import app.wire.packet.Packet;

public final class CallSetup extends Packet {
   public byte[] sessionId = new byte[16];
   public byte[] token = new byte[16];
   public CallStatus status = CallStatus.CALL_NOT_ALLOWED;
   public InfoBlock cipher = new InfoBlock(52);
   public byte[] buffer = new byte[256];
   public byte[] padding = new byte[2];
   public byte[] flags;
   public AudioProfile[] segments;

   public CallSetup() {
      super(14);
      byte[] flagBytes = new byte[1];
      byte start = 0;
      byte index = 0;
      int count = 1;

      // count is 1, so each of the two loops runs exactly once.
      while(index < count) {
         flagBytes[index] = (byte)1;
         ++index;
      }

      this.flags = flagBytes;
      AudioProfile[] profiles = new AudioProfile[1];
      int slot = start;

      while(slot < count) {
         profiles[slot] = new AudioProfile();
         ++slot;
      }

      this.segments = profiles;
   }

   public final byte[] getToken() {
      return this.token;
   }

   public static enum CallStatus {
      ALLOWED_AND_RINGING,
      REJECTED_DUE_TO_ANOTHER_CALL,
      CALL_NOT_ALLOWED,
      PARAMETER_NEGOTIATION_FAILED;
   }
}
