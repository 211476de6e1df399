/*
 * Call event packet built with packet code 15. It defaults to ACKNOWLEDGE, zeroed 16-byte session
 * id and secret, and an empty payload; CallEventType lists the outcomes an event can report.
 */
package e.a.a.p.call;

import app.wire.packet.Packet;

public final class CallEvent extends Packet {
   public CallEventType eventStatus;
   public byte[] sessionId;
   public byte[] secret;
   public byte[] payload;

   public CallEvent() {
      super(15);
      this.eventStatus = CallEventType.ACKNOWLEDGE;
      this.sessionId = new byte[16];
      this.secret = new byte[16];
      this.payload = new byte[0];
   }

   public final byte[] getSecret() {
      return this.secret;
   }

   public static enum CallEventType {
      ACKNOWLEDGE,
      ANSWERED,
      PAUSE,
      RESUME,
      DECLINED_WITHOUT_ANSWER,
      HUNG_UP,
      DISCONNECTED_DUE_DISRUPTION,
      NO_ANSWER,
      ACKNOWLEDGE_ANSWER;
   }
}
