/*
 * Packet fields for a key exchange: proof bytes, a 16-byte nonce, a 32-byte public key and a
 * version-51 InfoBlock; no parsing happens here, only defaults.
 */
package app.wire.packet;

public final class KeyPacket extends Packet {

    public byte[] proof;
    public byte[] nonce;
    public byte[] publicKey;
    public InfoBlock keyInfo;

    public KeyPacket(int typeId) {
        super(typeId);
        this.nonce = new byte[16];
        this.publicKey = new byte[32];
        this.keyInfo = new InfoBlock(51);
    }

}
