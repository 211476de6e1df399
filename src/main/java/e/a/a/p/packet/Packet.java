package e.a.a.p.packet;

/**
 * value is length truncated to a byte, for example 300 becomes 44. typeCode is its decimal
 * text.
 */
public abstract class Packet {
   public final int length;
   public byte value;
   public final String typeCode;

   public Packet(int length) {
      this.length = length;
      this.value = (byte)length;
      this.typeCode = String.valueOf(this.value);
   }
}
