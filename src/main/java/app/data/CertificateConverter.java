/*
 * Turns a GroupPacket into a new a built from its toBytes() output, and rebuilds a GroupPacket
 * from the blob's a field; null input gives null.
 */
package app.data;

import app.group.packet.GroupPacket;
import e.l.a.a.d.a;

public final class CertificateConverter extends e.l.a.a.c.h_2<a, GroupPacket> {
    @Override
    public a a(GroupPacket groupPacket) {
        if (groupPacket != null) {
            return new a(groupPacket.toBytes());
        }
        return null;
    }

    public GroupPacket c(a blob) {
        return blob != null && blob.a != null ? new GroupPacket(blob.a) : null;
    }
}
