/*
 * Maps Conversation objects to the `conversations` table, whose integer id is assigned by SQLite
 * AUTOINCREMENT and whose uuid and qt_id are declared unique. The three key byte arrays are stored
 * as BLOBs through the instance's BlobConverter, which the static column properties reach by
 * looking up this table through FlowManager.h. bindInsertValues holds the shared order of the
 * sixteen non-id columns: i uses it directly, matching the id-less insert from t, while j prefixes
 * the id to match p. C writes a given id into the model and o reads it out.
 */
package com.gartanex.qtconnect.model;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;
import e.l.a.a.f.f.a0.b;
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

public final class Conversation_Table extends e_2 {

    /**
     * The key column properties reach this instance field by casting FlowManager.h(modelClass) to
     * Conversation_Table, so that lookup has to return this table type or the cast fails.
     */
    public final BlobConverter typeConverterBlobConverter = new BlobConverter();
    /**
     * Primary Key
     */
    public static final b<Integer> id =
            new b(Conversation.class, "id");

    public static final b<String> uuid =
            new b(Conversation.class, "uuid");

    public static final b<String> qt_id =
            new b(Conversation.class, "qt_id");

    public static final b<Integer> status =
            new b(Conversation.class, "status");

    /**
     * The same converter lookup is repeated for private_key and public_key; all three columns hold
     * byte arrays converted through the BlobConverter's a type.
     */
    public static final c<a, byte[]> key_seed = new c<>(Conversation.class, "key_seed", true, new c.a() {
        @Override
        public h_2 a(Class<?> modelClass) {
            return ((Conversation_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> private_key = new c<>(Conversation.class, "private_key", true, new c.a() {
        @Override
        public h_2 a(Class<?> modelClass) {
            return ((Conversation_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> public_key = new c<>(Conversation.class, "public_key", true, new c.a() {
        @Override
        public h_2 a(Class<?> modelClass) {
            return ((Conversation_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
        }
    });

    public static final b<Long> key_validity =
            new b(Conversation.class, "key_validity");

    public static final b<Long> muted_till =
            new b(Conversation.class, "muted_till");

    public static final b<Long> created =
            new b(Conversation.class, "created");

    public static final b<Long> last_clear_history =
            new b(Conversation.class, "last_clear_history");

    public static final b<Long> last_seen =
            new b(Conversation.class, "last_seen");

    public static final b<Integer> mode =
            new b(Conversation.class, "mode");


    public static final b<String> group_name =
            new b(Conversation.class, "group_name");

    public static final b<Integer> unread_count =
            new b(Conversation.class, "unread_count");

    public static final b<Boolean> is_mute =
            new b(Conversation.class, "is_mute");

    public static final b<Integer> meta_version =
            new b(Conversation.class, "meta_version");

    /**
     * Seventeen properties in the same order as the columns of q, p and x; t and bindInsertValues
     * use this order without id.
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = {id, uuid, qt_id, status, key_seed,
            private_key, public_key, key_validity, muted_till, created, last_clear_history, last_seen,
            mode, group_name, unread_count, is_mute, meta_version};

    public Conversation_Table(e.l.a.a.b.c holder) {
        super(holder);
    }

    @Override
    public final e.l.a.a.f.i.c<Conversation> l() {
        return new e.l.a.a.f.i.a<>();
    }

    @Override
    public final Class<Conversation> c() {
        return Conversation.class;
    }

    @Override
    public final String v() {
        return "`conversations`";
    }

    @Override
    public final String q() {
        // The UNIQUE ON CONFLICT FAIL rules apply to the UPDATE from x, but for the INSERT OR
        // REPLACE statements in p and t SQLite lets the statement's OR clause override them, so a
        // duplicate uuid or qt_id replaces the existing row instead of failing.
        return "CREATE TABLE IF NOT EXISTS `conversations`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT UNIQUE ON CONFLICT FAIL, `qt_id` TEXT UNIQUE ON CONFLICT FAIL, `status` INTEGER, `key_seed` BLOB, `private_key` BLOB, `public_key` BLOB, `key_validity` INTEGER, `muted_till` INTEGER, `created` INTEGER, `last_clear_history` INTEGER, `last_seen` INTEGER, `mode` INTEGER, `group_name` TEXT, `unread_count` INTEGER, `is_mute` INTEGER, `meta_version` INTEGER)";
    }

    @Override
    public final String p() {
        return "INSERT OR REPLACE INTO `conversations`(`id`,`uuid`,`qt_id`,`status`,`key_seed`,`private_key`,`public_key`,`key_validity`,`muted_till`,`created`,`last_clear_history`,`last_seen`,`mode`,`group_name`,`unread_count`,`is_mute`,`meta_version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String x() {
        return "UPDATE `conversations` SET `id`=?,`uuid`=?,`qt_id`=?,`status`=?,`key_seed`=?,`private_key`=?,`public_key`=?,`key_validity`=?,`muted_till`=?,`created`=?,`last_clear_history`=?,`last_seen`=?,`mode`=?,`group_name`=?,`unread_count`=?,`is_mute`=?,`meta_version`=? WHERE `id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `conversations` WHERE `id`=?";
    }


    /**
     * Stores the given number as the model's id; intValue drops the high bits of a value outside
     * int range, so a row id above Integer.MAX_VALUE would not survive.
     */
    @Override
    public void C(Object o, Number id) {
        ((Conversation) o).id = id.intValue();
    }

    /**
     * Writes the sixteen non-id columns at start+1 through start+16. With start 0 they fill t's
     * sixteen placeholders; j puts id at 1 and calls this with start 1, so they fill 2 to 17 as p
     * expects.
     */
    public final void bindInsertValues(g statement, Conversation model, int start) {
        // Null uuid, phoneNo and groupName are written as "", so these text columns get an empty
        // string instead of null from this method.
        if (model.uuid != null) {
            statement.b(1 + start, model.uuid);
        } else {
            statement.b(1 + start, "");
        }

        if (model.phoneNo != null) {
            statement.b(2 + start, model.phoneNo);
        } else {
            statement.b(2 + start, "");
        }
        statement.e(3 + start, model.status);

        // Each non-null byte array is converted by BlobConverter.a and that result's a field is
        // bound; a null array, or a null conversion result, binds null at that position.
        d blobStatement = (d) statement;
        a keySeed = model.seed != null ?
                typeConverterBlobConverter.a(model.seed)
                : null;
        if (keySeed != null) {
            blobStatement.i(4 + start, keySeed.a);
        } else {
            blobStatement.i(4 + start, null);
        }

        a privateKey = model.privateKey != null ?
                typeConverterBlobConverter.a(model.privateKey) : null;
        if (privateKey != null) {
            blobStatement.i(5 + start, privateKey.a);
        } else {
            blobStatement.i(5 + start, null);
        }

        a publicKey = model.publicKey != null ?
                typeConverterBlobConverter.a(model.publicKey) : null;
        if (publicKey != null) {
            blobStatement.i(6 + start, publicKey.a);
        } else {
            blobStatement.i(6 + start, null);
        }

        statement.e(7 + start, model.keyValidity);
        statement.e(8 + start, model.muteTill);
        statement.e(9 + start, model.created);
        statement.e(10 + start, model.lastClearHistory);
        statement.e(11 + start, model.lastSeen);
        statement.e(12 + start, model.mode);
        if(model.groupName != null){
            statement.b(13 + start, model.groupName);
        }else {
            statement.b(13 + start, "");
        }
        statement.e(14 + start, model.unreadCount);
        // The boolean is stored as 1 or 0 in the INTEGER is_mute column, which f reads back
        // through d.
        statement.e(15 + start, ((model.isMute ? 1L : 0L)));
        statement.e(16 + start, model.metaVersion);
    }

    @Override
    public void i(g st, Object o, int start) {
        bindInsertValues(st, (Conversation) o, start);
    }

    @Override
    public void j(g st, Object o) {
        Conversation model = (Conversation) o;
        st.e(1, model.id);
        bindInsertValues(st, model, 1);
    }

    @Override
    public void h(g st, Object o) {
        st.e(1, ((Conversation) o).id);
    }

    /**
     * Repeats bindInsertValues' conversions at fixed positions: id at 1, the sixteen other columns
     * at 2 to 17, and model.id again at 18 for the WHERE, so a change to one binding must be
     * copied here.
     */
    @Override
    public void k(g st, Object o) {
        Conversation model = (Conversation) o;
        st.e(1, model.id);

        if (model.uuid != null) {
            st.b(2, model.uuid);
        } else {
            st.b(2, "");
        }
        if (model.phoneNo != null) {
            st.b(3, model.phoneNo);
        } else {
            st.b(3, "");
        }
        st.e(4, model.status);

        d blobStatement = (d) st;
        a keySeed = model.seed != null ?
                typeConverterBlobConverter.a(model.seed) : null;
        if (keySeed != null) {
            blobStatement.i(5, keySeed.a);
        } else {
            blobStatement.i(5, null);
        }

        a privateKey = model.privateKey != null ?
                typeConverterBlobConverter.a(model.privateKey) : null;
        if (privateKey != null) {
            blobStatement.i(6, privateKey.a);
        } else {
            blobStatement.i(6, null);
        }

        a publicKey = model.publicKey != null ?
                typeConverterBlobConverter.a(model.publicKey) : null;
        if (publicKey != null) {
            blobStatement.i(7, publicKey.a);
        } else {
            blobStatement.i(7, null);
        }

        st.e(8, model.keyValidity);
        st.e(9, model.muteTill);
        st.e(10, model.created);
        st.e(11, model.lastClearHistory);
        st.e(12, model.lastSeen);
        st.e(13, model.mode);

        if(model.groupName != null){
            st.b(14, model.groupName);
        }else {
            st.b(14, "");
        }
        st.e(15, model.unreadCount);
        st.e(16, ((model.isMute ? 1L : 0L)));
        st.e(17, model.metaVersion);
        st.e(18, model.id);

    }


    @Override
    public boolean a(Object o, e.l.a.a.h.j.h_2 wrapper) {
        Conversation model = (Conversation) o;
        // An id that was never assigned cannot exist in the table
        return model.id > 0 && new y(new k_2<>(a0.Y4(), Conversation.class),
                new s_2[]{getPrimaryKeyWhere(model)}).c(wrapper);
    }

    /**
     * Text columns fall back to "" and several numeric ones to 0 when read, while the three key
     * blobs and is_mute are guarded by a column lookup.
     */
    @Override
    public void f(i cursor, Object o) {
        Conversation model = (Conversation) o;
        model.id = cursor.f("id");

        model.uuid = cursor.s("uuid", "");
        model.phoneNo = cursor.s("qt_id", "");
        model.status = cursor.f("status");

        int index_keySeed = cursor.getColumnIndex("key_seed");
        // getColumnIndex gives -1 when the column is absent from the result; in that case or for
        // SQL NULL the setter is skipped and the model keeps whatever key it already held.
        if (index_keySeed != -1 && !cursor.isNull(index_keySeed)) {
            model.setSeed(cursor.getBlob(index_keySeed));
        }
        int index_privateKey = cursor.getColumnIndex("private_key");
        if (index_privateKey != -1 && !cursor.isNull(index_privateKey)) {
            model.setPrivateKey(cursor.getBlob(index_privateKey));
        }

        int index_publicKey = cursor.getColumnIndex("public_key");
        if (index_publicKey != -1 && !cursor.isNull(index_publicKey)) {
            model.setPublicKey(cursor.getBlob(index_publicKey));
        }

        model.keyValidity = cursor.m("key_validity");
        // muted_till, last_clear_history, last_seen and mode are read with an explicit 0 default,
        // whereas key_validity and created go through m without one.
        model.muteTill = cursor.n("muted_till", 0L);
        model.created = cursor.m("created");
        model.lastClearHistory = cursor.n("last_clear_history", 0L);
        model.lastSeen = cursor.n("last_seen", 0L);
        model.mode = cursor.j("mode", 0);

        model.groupName = cursor.s("group_name", "");
        model.unreadCount = cursor.f("unread_count");

        // Unlike the key blobs, isMute is reset to false when the column is missing or null rather
        // than keeping its old value.
        int index_isMute = cursor.getColumnIndex("is_mute");
        if (index_isMute != -1 && !cursor.isNull(index_isMute)) {
            model.isMute = cursor.d(index_isMute);
        } else {
            model.isMute = false;
        }
        model.metaVersion = cursor.f("meta_version");
    }

    /**
     * Single AND condition on id; a guards its use with id > 0 and d returns it unchanged.
     */
    public final q_2 getPrimaryKeyWhere(Conversation model) {
        q_2 clause = new q_2();
        clause.E("AND", id.c(model.id));
        return clause;
    }

    @Override
    public q_2 d(Object o) {
        return getPrimaryKeyWhere((Conversation) o);
    }

    /**
     * Returns the model's id boxed as a Number, the counterpart of C.
     */
    @Override
    public Number o(Object o) {
        return ((Conversation) o).id;
    }

    /**
     * Leaves out id so AUTOINCREMENT assigns it; its sixteen placeholders line up with
     * bindInsertValues at start 0.
     */
    @Override
    public final String t() {
        return "INSERT OR REPLACE INTO `conversations`(`uuid`,`qt_id`,`status`,`key_seed`,`private_key`,`public_key`,`key_validity`,`muted_till`,`created`,`last_clear_history`,`last_seen`,`mode`,`group_name`,`unread_count`,`is_mute`,`meta_version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public Object g() {
        return new Conversation();
    }
}
