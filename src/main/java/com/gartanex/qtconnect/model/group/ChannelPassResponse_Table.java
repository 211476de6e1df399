/*
 * Maps ChannelPassResponse to channel_pass_responses, keyed by an autoincrement integer id. The
 * membership card is kept in a BLOB column. The column names differ from the field names:
 * groupIdentityKey holds identityKey and qt_pin holds qTPin. Each adapter instance creates one
 * SignedPayloadConverter. The static membership_card property reaches that converter through the
 * adapter that FlowManager.h returns. i turns the card into bytes for k, j and the t insert. f
 * builds the card directly from the stored bytes and uses the converter only when the column is
 * absent or NULL.
 */
package com.gartanex.qtconnect.model.group;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.SignedPayloadConverter;
import app.group.packet.MembershipCard;
import e.l.a.a.c.h_2;
import e.l.a.a.d.a;
import e.l.a.a.f.f.a0.c;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class ChannelPassResponse_Table extends e_2<ChannelPassResponse> {
    public static final e.l.a.a.f.f.a0.b<Integer> id = new e.l.a.a.f.f.a0.b<>(ChannelPassResponse.class, "id");

    public static final e.l.a.a.f.f.a0.b<String> groupIdentityKey = new e.l.a.a.f.f.a0.b<>(ChannelPassResponse.class, "groupIdentityKey");

    public static final e.l.a.a.f.f.a0.b<String> qt_pin = new e.l.a.a.f.f.a0.b<>(ChannelPassResponse.class, "qt_pin");

    /**
     * The callback looks up the registered adapter for the given table class and casts it to this
     * class, so the property always uses that adapter's converter and not one of its own.
     */
    public static final c<a, MembershipCard> membership_card = new c<>(ChannelPassResponse.class, "membership_card", true, new c.a() {
        @Override
        public final h_2 a(Class<?> table) {
            return ((ChannelPassResponse_Table)FlowManager.h(table)).typeConverterMembershipCardConverter;
        }
    });

    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{id, groupIdentityKey, qt_pin, membership_card};

    /**
     * Used by i when writing a card and by f when the stored card is missing.
     */
    public final SignedPayloadConverter typeConverterMembershipCardConverter;

    public ChannelPassResponse_Table(e.l.a.a.b.c holder) {
        super(holder);
        typeConverterMembershipCardConverter = new SignedPayloadConverter();
    }

    @Override
    public final e.l.a.a.f.i.c<ChannelPassResponse> l() {
        return new e.l.a.a.f.i.a<ChannelPassResponse>();
    }

    @Override
    public final Class<ChannelPassResponse> c() {
        return ChannelPassResponse.class;
    }

    @Override
    public final String v() {
        return "`channel_pass_responses`";
    }

    @Override
    public final String p() {
        return "INSERT INTO `channel_pass_responses`(`id`,`groupIdentityKey`,`qt_pin`,`membership_card`) VALUES (?,?,?,?)";
    }

    @Override
    public final String t() {
        return "INSERT INTO `channel_pass_responses`(`groupIdentityKey`,`qt_pin`,`membership_card`) VALUES (?,?,?)";
    }

    @Override
    public final String x() {
        return "UPDATE `channel_pass_responses` SET `id`=?,`groupIdentityKey`=?,`qt_pin`=?,`membership_card`=? WHERE `id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `channel_pass_responses` WHERE `id`=?";
    }

    @Override
    public final String q() {
        // membership_card has no NOT NULL constraint, so a response can be stored without a card;
        // the groupIdentityKey and qt_pin pair is unique and FAILs on conflict.
        return "CREATE TABLE IF NOT EXISTS `channel_pass_responses`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `groupIdentityKey` TEXT, `qt_pin` TEXT, `membership_card` BLOB, UNIQUE(`groupIdentityKey`,`qt_pin`) ON CONFLICT FAIL)";
    }

    @Override
    public final void k(g statement, ChannelPassResponse o) {
        // Slot 1 is id, i fills slots 2 to 4, and slot 5 is the WHERE id of the UPDATE.
        statement.e(1, o.id);
        i(statement, o, 1);
        // primary key for the WHERE clause
        statement.e(5, o.id);
    }

    @Override
    public void i(g statement, ChannelPassResponse o, int i) {
        d baseStatement = (d) statement;
        baseStatement.k(i + 1, o.identityKey);
        baseStatement.k(i + 2, o.qTPin);
        // The converter runs only for a non-null card; a null card or a null conversion result
        // passes null for slot i+3.
        a membershipCardBlob = o.membershipCard != null ? typeConverterMembershipCardConverter.a(o.membershipCard) : null;
        baseStatement.i(i + 3, membershipCardBlob != null ? membershipCardBlob.a : null);
    }

    @Override
    public final void j(g statement, ChannelPassResponse o) {
        // Fills the four slots of p: id at 1, then groupIdentityKey, qt_pin and membership_card at
        // 2 to 4.
        statement.e(1, o.id);
        i(statement, o, 1);
    }

    @Override
    public final void h(g statement, ChannelPassResponse o) {
        statement.e(1, o.id);
    }

    @Override
    public final boolean a(ChannelPassResponse o, e.l.a.a.h.j.h_2 wrapper) {
        // Non-positive ids short-circuit to false, as in the request table, because AUTOINCREMENT
        // never assigns them.
        return o.id > 0 && new y(new k_2<>(a0.Y4(), ChannelPassResponse.class),
                new s_2[]{d(o)}).c(wrapper);
    }

    @Override
    public q_2 d(ChannelPassResponse o) {
        final q_2 clause = new q_2();
        clause.E("AND", id.c(o.id));
        return clause;
    }

    @Override
    public void f(i cursor, ChannelPassResponse o) {
        o.id = cursor.f("id");
        // The groupIdentityKey column fills the identityKey field, matching where i writes it.
        o.identityKey = cursor.r("groupIdentityKey");
        o.qTPin = cursor.r("qt_pin");
        // getColumnIndex returns -1 when the cursor has no such column, and isNull catches a
        // stored NULL; either way the converter's c is called with null.
        final int index_membershipCard = cursor.getColumnIndex("membership_card");
        if (index_membershipCard != -1 && !cursor.isNull(index_membershipCard)) {
            // The blob is passed straight to the MembershipCard constructor with false as its
            // second argument, without going through the converter.
            o.membershipCard = new MembershipCard(cursor.getBlob(index_membershipCard), false);
        } else {
            o.membershipCard = typeConverterMembershipCardConverter.c(null);
        }
    }

    @Override
    public ChannelPassResponse g() {
        return new ChannelPassResponse();
    }

    @Override
    public Number o(ChannelPassResponse model) {
        return model.id;
    }

    @Override
    public void C(ChannelPassResponse model, Number autoincrementingId) {
        // The generated id is narrowed to int; values beyond the int range are truncated.
        model.id = autoincrementingId.intValue();
    }
}
