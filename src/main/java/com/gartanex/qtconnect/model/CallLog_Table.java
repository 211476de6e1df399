/*
 * Maps CallLog objects to the `call_logs` table, keyed by the text call_id rather than a number.
 * Several Java fields use other column names: contactName is stored as name, callDuration as
 * duration and callStatus as status. Binding methods write fields in column order, with a null
 * duration stored as an empty string, and f reads it back with an empty-string default through
 * setCallDuration; a and d both restrict to the model's call_id.
 */
package com.gartanex.qtconnect.model;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.a0.b;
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

public final class CallLog_Table extends e_2 {
    /**
     * Primary Key
     */
    public static final b<String> call_id =
            new b(CallLog.class, "call_id");

    public static final b<String> name =
            new b(CallLog.class, "name");

    public static final b<String> qt_pin =
            new b(CallLog.class, "qt_pin");

    public static final b<Integer> call_direction =
            new b(CallLog.class, "call_direction");

    public static final b<Integer> call_type =
            new b(CallLog.class, "call_type");

    public static final b<Long> start_time =
            new b(CallLog.class, "start_time");

    public static final b<Long> connected_time =
            new b(CallLog.class, "connected_time");

    public static final b<String> duration =
            new b(CallLog.class, "duration");

    public static final b<Integer> status =
            new b(CallLog.class, "status");

    /**
     * Same order as the columns in every SQL string here; the positions used in i and k depend on
     * it.
     */
    public static final a[] ALL_COLUMN_PROPERTIES = {call_id, name, qt_pin, call_direction, call_type, start_time, connected_time, duration, status};

    public CallLog_Table(c holder) {
        super(holder);
    }

    @Override
    public final Class<CallLog> c() {
        return CallLog.class;
    }

    @Override
    public final String v() {
        return "`call_logs`";
    }

    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `call_logs`(`call_id` TEXT, `name` TEXT, `qt_pin` TEXT, `call_direction` INTEGER, `call_type` INTEGER, `start_time` INTEGER, `connected_time` INTEGER, `duration` TEXT, `status` INTEGER, PRIMARY KEY(`call_id`))";
    }

    @Override
    public final String p() {
        return "INSERT INTO `call_logs`(`call_id`,`name`,`qt_pin`,`call_direction`,`call_type`,`start_time`,`connected_time`,`duration`,`status`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String x() {
        return "UPDATE `call_logs` SET `call_id`=?,`name`=?,`qt_pin`=?,`call_direction`=?,`call_type`=?,`start_time`=?,`connected_time`=?,`duration`=?,`status`=? WHERE `call_id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `call_logs` WHERE `call_id`=?";
    }

    /**
     * Fills start+1 through start+9 in column order; with start 0 these are the INSERT's nine
     * placeholders.
     */
    @Override
    public void i(g st, Object o, int start) {
        CallLog model = (CallLog) o;
        d statement = (d) st;
        statement.k(1 + start, model.callId);
        statement.k(2 + start, model.contactName);
        statement.k(3 + start, model.qtPin);
        statement.e(4 + start, model.callDirection);
        statement.e(5 + start, model.callType);
        statement.e(6 + start, model.startTime);
        statement.e(7 + start, model.connectedTime);
        // A null callDuration becomes "" at position 8+start, so the duration column never
        // receives null from this path; with start 0 that is placeholder 8.
        if(model.callDuration != null){
            statement.b(8 + start, model.callDuration);
        }else {
            statement.b(8 + start, "");
        }
        statement.e(9 + start, model.callStatus);
    }

    /**
     * Only call_id is bound, at 1, matching the DELETE's single placeholder.
     */
    @Override
    public void h(g st, Object o) {
        ((d) st).k(1, ((CallLog) o).callId);
    }

    /**
     * Same nine values as i at fixed positions 1 to 9 for SET, plus the key again at 10 for WHERE.
     */
    @Override
    public void k(g st, Object o) {
        CallLog model = (CallLog) o;
        d statement = (d) st;
        statement.k(1, model.callId);
        statement.k(2, model.contactName);
        statement.k(3, model.qtPin);
        statement.e(4, model.callDirection);
        statement.e(5, model.callType);
        statement.e(6, model.startTime);
        statement.e(7, model.connectedTime);
        if(model.callDuration != null){
            statement.b(8, model.callDuration);
        }else {
            statement.b(8, "");
        }
        statement.e(9, model.callStatus);
        // Both the SET call_id and the WHERE use model.callId, so this update cannot change a
        // row's key.
        statement.k(10, model.callId);
    }

    /**
     * Builds inline the same call_id condition that d returns, then hands it with a CallLog source
     * to y's c for wrapper.
     */
    @Override
    public boolean a(Object o, h_2 wrapper) {
        CallLog model = (CallLog) o;
        k_2 from = new k_2<>(a0.Y4(), CallLog.class);
        q_2 clause = new q_2();
        clause.E("AND", call_id.c(model.callId));
        return new y(from, new s_2[]{clause}).c(wrapper);
    }

    @Override
    public void f(i cursor, Object o) {
        CallLog model = (CallLog) o;
        model.callId = cursor.r("call_id");
        model.contactName = cursor.r("name");
        model.qtPin = cursor.r("qt_pin");
        model.callDirection = cursor.f("call_direction");
        model.callType = cursor.f("call_type");
        model.startTime = cursor.m("start_time");
        model.connectedTime = cursor.m("connected_time");
        // The "" default here pairs with the "" written for a null duration, and the value passes
        // through setCallDuration instead of being assigned directly.
        model.setCallDuration(cursor.s("duration", ""));
        model.callStatus = cursor.f("status");
    }

    @Override
    public q_2 d(Object o) {
        CallLog model = (CallLog) o;
        q_2 clause = new q_2();
        clause.E("AND", call_id.c(model.callId));
        return clause;
    }

    @Override
    public Object g() {
        return new CallLog();
    }
}
