/*
 * Maps ChannelPassRequest to channel_passe_requests, whose integer id is assigned by SQLite
 * AUTOINCREMENT. p inserts with an explicit id and t inserts without one. o and C read and store
 * the id, so a number assigned at insert time can be written back into the model. i fills the five
 * non-key columns from an offset; k reuses it for UPDATE and j for the full insert, both with
 * offset 1 after placing id in slot 1. a skips the database when the id is not positive.
 */
package com.gartanex.qtconnect.model.group;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.h_2;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class ChannelPassRequest_Table extends e_2<ChannelPassRequest> {
    public static final e.l.a.a.f.f.a0.b<Integer> id = new e.l.a.a.f.f.a0.b<>(ChannelPassRequest.class, "id");

    public static final e.l.a.a.f.f.a0.b<String> identityKey = new e.l.a.a.f.f.a0.b<>(ChannelPassRequest.class, "identityKey");

    public static final e.l.a.a.f.f.a0.b<String> qTPin = new e.l.a.a.f.f.a0.b<>(ChannelPassRequest.class, "qTPin");

    public static final e.l.a.a.f.f.a0.b<String> request_id = new e.l.a.a.f.f.a0.b<>(ChannelPassRequest.class, "request_id");

    public static final e.l.a.a.f.f.a0.b<Long> retryCount = new e.l.a.a.f.f.a0.b<>(ChannelPassRequest.class, "retryCount");

    public static final e.l.a.a.f.f.a0.b<Long> nextRetryAt = new e.l.a.a.f.f.a0.b<>(ChannelPassRequest.class, "nextRetryAt");

    /**
     * Order follows the CREATE and the p INSERT column lists.
     */
    public static final a[] ALL_COLUMN_PROPERTIES = new a[]{id, identityKey, qTPin, request_id, retryCount, nextRetryAt};

    public ChannelPassRequest_Table(c holder) {
        super(holder);
    }

    @Override
    public final e.l.a.a.f.i.c<ChannelPassRequest> l() {
        return new e.l.a.a.f.i.a<ChannelPassRequest>();
    }

    @Override
    public final Class<ChannelPassRequest> c() {
        return ChannelPassRequest.class;
    }

    @Override
    public final String v() {
        return "`channel_passe_requests`";
    }

    @Override
    public final String p() {
        return "INSERT INTO `channel_passe_requests`(`id`,`identityKey`,`qTPin`,`request_id`,`retryCount`,`nextRetryAt`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String t() {
        // Leaves out id so SQLite assigns it; called with offset 0, i fills exactly these five
        // slots.
        return "INSERT INTO `channel_passe_requests`(`identityKey`,`qTPin`,`request_id`,`retryCount`,`nextRetryAt`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String x() {
        // Seven placeholders: six SET values, then the id in the WHERE clause.
        return "UPDATE `channel_passe_requests` SET `id`=?,`identityKey`=?,`qTPin`=?,`request_id`=?,`retryCount`=?,`nextRetryAt`=? WHERE `id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `channel_passe_requests` WHERE `id`=?";
    }

    @Override
    public final String q() {
        // request_id must be unique on its own, and each identityKey and qTPin pair may appear
        // only once; both rules FAIL on conflict, so a repeated pair is rejected rather than
        // merged.
        return "CREATE TABLE IF NOT EXISTS `channel_passe_requests`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `identityKey` TEXT, `qTPin` TEXT, `request_id` TEXT UNIQUE ON CONFLICT FAIL, `retryCount` INTEGER, `nextRetryAt` INTEGER, UNIQUE(`identityKey`,`qTPin`) ON CONFLICT FAIL)";
    }

    @Override
    public final void k(g statement, ChannelPassRequest o) {
        // Slot 1 is id, i with offset 1 fills slots 2 to 6 (identityKey at 2 through nextRetryAt
        // at 6), and slot 7 is the WHERE id.
        statement.e(1, o.id);
        i(statement, o, 1);
        // primary key for the WHERE clause
        statement.e(7, o.id);
    }

    @Override
    public void i(g statement, ChannelPassRequest o, int i) {
        // i assumes the statement is a d; any other g implementation fails here with a
        // ClassCastException. Strings go through k and the two long counters through e.
        d baseStatement = (d) statement;
        baseStatement.k(i + 1, o.identityKey);
        baseStatement.k(i + 2, o.qTPin);
        baseStatement.k(i + 3, o.requestID);
        baseStatement.e(i + 4, o.retryCount);
        baseStatement.e(i + 5, o.nextRetryAt);
    }

    @Override
    public final void j(g statement, ChannelPassRequest o) {
        // Fills the six slots of p: id at 1 and the remaining fields at 2 to 6 via offset 1.
        statement.e(1, o.id);
        i(statement, o, 1);
    }

    @Override
    public final void h(g statement, ChannelPassRequest o) {
        statement.e(1, o.id);
    }

    @Override
    public final boolean a(ChannelPassRequest o, h_2 wrapper) {
        // An id of zero or below returns false without a query; AUTOINCREMENT ids start at 1, so
        // such an id never matches a stored row.
        return o.id > 0 && new y(new k_2<>(a0.Y4(), ChannelPassRequest.class),
                new s_2[]{d(o)}).c(wrapper);
    }

    @Override
    public q_2 d(ChannelPassRequest o) {
        final q_2 clause = new q_2();
        clause.E("AND", id.c(o.id));
        return clause;
    }

    @Override
    public void f(i cursor, ChannelPassRequest o) {
        // Unlike the admin table, no default values are passed when reading columns.
        o.id = cursor.f("id");
        o.identityKey = cursor.r("identityKey");
        o.qTPin = cursor.r("qTPin");
        o.requestID = cursor.r("request_id");
        o.retryCount = cursor.m("retryCount");
        o.nextRetryAt = cursor.m("nextRetryAt");
    }

    @Override
    public ChannelPassRequest g() {
        return new ChannelPassRequest();
    }

    @Override
    public Number o(ChannelPassRequest model) {
        return model.id;
    }

    @Override
    public void C(ChannelPassRequest model, Number autoincrementingId) {
        // intValue truncates any assigned id that is beyond the int range of the id field.
        model.id = autoincrementingId.intValue();
    }
}
