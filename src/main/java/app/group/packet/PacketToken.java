/*
 * Value object identifying a packet by type, id, sub-id and a waitForCompletion count. equals,
 * hashCode and toString all use all four fields.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;

public final class PacketToken {

    public final String subId;
    public final String packetId;

    public final int packetType;

    /**
     * Because this field feeds equals and hashCode, change it only while the token is not a key or
     * member of a hash-based collection.
     */
    public int waitForCompletion;

    public PacketToken(int packetType, String id, String subId, int waitForCompletion) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(subId, "subId");
        this.packetType = packetType;
        this.packetId = id;
        this.subId = subId;
        this.waitForCompletion = waitForCompletion;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PacketToken) {
            PacketToken packetToken = (PacketToken) obj;
            if (this.packetType == packetToken.packetType && Intrinsics.areEqual(this.packetId, packetToken.packetId) && Intrinsics.areEqual(this.subId, packetToken.subId) && this.waitForCompletion == packetToken.waitForCompletion) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Uses the 31-multiplier chain ((type × 31 + id hash) × 31 + subId hash) × 31 +
        // waitForCompletion, wrapping on int overflow. Tokens that are equal always get equal
        // hashes. Example: type 2 starts the chain at 62.
        int packetToken = this.packetType * 31;
        String packetId = this.packetId;
        int hash1 = 0;
        int packetIdCode = 0;
        if (packetId != null) {
            packetIdCode = this.packetId.hashCode();
        }
        int hashCode = (packetToken + packetIdCode) * 31;

        String subIdStr = this.subId;
        if (subIdStr != null) {
            hash1 = this.subId.hashCode();
        }
        return ((hashCode + hash1) * 31) + this.waitForCompletion;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PacketToken(type=");
        sb.append(this.packetType);
        sb.append(", id=");
        sb.append(this.packetId);
        sb.append(", subId=");
        sb.append(this.subId);
        sb.append(", waitForCompletion=");
        return sb.append(this.waitForCompletion).append(")").toString();
    }
}
