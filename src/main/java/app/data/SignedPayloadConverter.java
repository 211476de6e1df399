package app.data;

import app.group.packet.MembershipCard;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;

/**
 * Converts a membership card to a blob. Reading a card back from a blob is not supported.
 */
public final class SignedPayloadConverter extends h_2<a, MembershipCard> {
    @Override
    public a a(MembershipCard signedPayload) {
        // A null card gives a null blob. Otherwise the blob holds exactly the card's toBytes()
        // output.
        return signedPayload == null ? null : new a(signedPayload.toBytes());
    }

    public MembershipCard c(a blob) {
        return null;
    }
}
