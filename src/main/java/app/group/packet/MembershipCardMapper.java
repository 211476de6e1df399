/*
 * Binds MembershipCard to the e.l.a.a.h.g base through three overrides: c returns the card class,
 * g returns a card from the no-argument constructor, and f leaves the card untouched.
 */
package app.group.packet;

public final class MembershipCardMapper extends e.l.a.a.h.g {



    public MembershipCardMapper(e.l.a.a.b.c databaseHolder) {
        super(databaseHolder);
    }

    @Override
    public final Class<MembershipCard> c() {
        return MembershipCard.class;
    }

    // Reads no columns from the cursor.
    @Override
    public void f(e.l.a.a.h.j.i cursor, Object obj) {
        MembershipCard membershipCard = (MembershipCard) obj;
    }

    @Override
    public Object g() {
        return new MembershipCard();
    }
}
