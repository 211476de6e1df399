package app.data;

import app.group.packet.MembershipCard;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;

/**
 * Converts a membership card to a blob and back.
 */
public final class SignedPayloadConverter extends h_2<a, MembershipCard> {
    @Override
    public a a(MembershipCard signedPayload) {
        // A null card gives a null blob. Otherwise the blob holds exactly the card's toBytes()
        // output.
        return signedPayload == null ? null : new a(signedPayload.toBytes());
    }

    /**
     * toBytes() writes the 240-byte card without its extra part, so it is parsed without it.
     */
    public MembershipCard c(a blob) {
        return blob == null || blob.a == null ? null : new MembershipCard(blob.a, false);
    }
}
