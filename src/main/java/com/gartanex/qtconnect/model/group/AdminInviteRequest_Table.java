/*
 * Maps AdminInviteRequest objects to and from the SQLite table admin_invite_requests. The table
 * name, CREATE, INSERT, UPDATE and DELETE strings here have to line up with the parameter-filling
 * methods. k fills the five UPDATE slots, i fills the four INSERT columns after an offset, and h
 * fills the single DELETE slot. The string key `_id` is never generated by the database, so the
 * model's id must be set before it is written. d builds the key clause that a uses to check
 * whether a row exists, and f copies a cursor row back into the instance that g creates.
 */
package com.gartanex.qtconnect.model.group;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.h_2;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class AdminInviteRequest_Table extends e_2<AdminInviteRequest> {
    /**
     * The column is named `_id` while the model field is id; d and the binding methods connect the
     * two.
     */
    public static final e.l.a.a.f.f.a0.b<String> _id = new e.l.a.a.f.f.a0.b<>(AdminInviteRequest.class, "_id");

    public static final e.l.a.a.f.f.a0.b<String> identityKey = new e.l.a.a.f.f.a0.b<>(AdminInviteRequest.class, "identityKey");

    public static final e.l.a.a.f.f.a0.b<String> qtPin = new e.l.a.a.f.f.a0.b<>(AdminInviteRequest.class, "qtPin");

    public static final e.l.a.a.f.f.a0.b<Long> created_at = new e.l.a.a.f.f.a0.b<>(AdminInviteRequest.class, "created_at");

    /**
     * Same order as the columns in the CREATE and INSERT statements.
     */
    public static final a[] ALL_COLUMN_PROPERTIES = new a[]{_id, identityKey, qtPin, created_at};

    public AdminInviteRequest_Table(c holder) {
        super(holder);
    }

    @Override
    public final Class<AdminInviteRequest> c() {
        return AdminInviteRequest.class;
    }

    @Override
    public final String v() {
        return "`admin_invite_requests`";
    }

    @Override
    public final String q() {
        // `_id` is both the primary key and UNIQUE ON CONFLICT FAIL, so inserting a second row
        // with the same key fails instead of replacing the first.
        return "CREATE TABLE IF NOT EXISTS `admin_invite_requests`(`_id` TEXT UNIQUE ON CONFLICT FAIL, `identityKey` TEXT, `qtPin` TEXT, `created_at` INTEGER, PRIMARY KEY(`_id`))";
    }

    @Override
    public final String p() {
        return "INSERT INTO `admin_invite_requests`(`_id`,`identityKey`,`qtPin`,`created_at`) VALUES (?,?,?,?)";
    }

    @Override
    public final String x() {
        // Five placeholders: the four SET values, then the current key for the WHERE clause.
        return "UPDATE `admin_invite_requests` SET `_id`=?,`identityKey`=?,`qtPin`=?,`created_at`=? WHERE `_id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `admin_invite_requests` WHERE `_id`=?";
    }

    @Override
    public final void k(g statement, AdminInviteRequest o) {
        // A null string field is written as an empty string rather than SQL NULL, so two objects
        // with null ids both get the key "" and the second one collides on the unique `_id`.
        if(o.id != null){
            statement.b(1,o.id);
        }else {
            statement.b(1,"");
        }
        if(o.identityKey != null) {
            statement.b(2, o.identityKey);
        }else {
            statement.b(2,"");
        }
        if(o.qtPin != null) {
            statement.b(3, o.qtPin);
        }else {
            statement.b(3,"");
        }
        statement.e(4, o.createdAt);
        // Slot 5 is the WHERE `_id`=? of the UPDATE and gets the same value as slot 1, so this
        // update can never change a row's key.
        if(o.id != null){
            statement.b(5,o.id);
        }else {
            statement.b(5,"");
        }
    }

    @Override
    public final void i(g statement, AdminInviteRequest o, int i) {
        if(o.id != null){
            statement.b(i+1,o.id);
        }else {
            statement.b(i+1,"");
        }
        if(o.identityKey != null) {
            statement.b(i+2, o.identityKey);
        }else {
            statement.b(i+2,"");
        }
        if(o.qtPin != null) {
            statement.b(i+3, o.qtPin);
        }else {
            statement.b(i+3,"");
        }
        statement.e(i+4, o.createdAt);
    }

    @Override
    public final void h(g statement, AdminInviteRequest o) {
        if(o.id != null){
            statement.b(1,o.id);
        }else {
            statement.b(1,"");
        }
    }

    @Override
    public final boolean a(AdminInviteRequest o, h_2 wrapper) {
        // Runs a query on AdminInviteRequest filtered by the key clause from d and evaluates it
        // against wrapper; there is no guard on the id, so an empty id is still queried.
        return new y(new k_2<>(a0.Y4(), AdminInviteRequest.class),
                new s_2[]{d(o)}).c(wrapper);
    }

    @Override
    public q_2 d(AdminInviteRequest o) {
        final q_2 clause = new q_2();
        clause.E("AND", _id.c(o.id));
        return clause;
    }

    @Override
    public void f(i cursor, AdminInviteRequest o) {
        // Every string column is read with "" as the second argument, the same value k and i write
        // in place of null.
        o.id = cursor.s("_id", "");
        o.identityKey = cursor.s("identityKey", "");
        o.qtPin = cursor.s("qtPin", "");
        o.createdAt = cursor.m("created_at");
    }

    @Override
    public AdminInviteRequest g() {
        return new AdminInviteRequest();
    }
}
