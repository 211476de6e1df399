/*
 * Maps GroupAdmin objects to and from the `group_admin` table, whose integer `_id` is assigned by
 * SQLite through AUTOINCREMENT. As in the invite table, the byte-array columns fetch this
 * instance's BlobConverter at use time through FlowManager, and null text fields are written as
 * empty strings. The typed helpers i(g, GroupAdmin, int) and d(GroupAdmin) hold the shared logic;
 * the Object-typed overrides cast their argument and delegate to them. There are two insert
 * strings: p() names `_id` and t() leaves it out. C stores a number as the object's id and o reads
 * the id back out.
 */
package com.gartanex.qtconnect.model.group;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.a0.c;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class GroupAdmin_Table extends e_2 {
    public static final b<Integer> _id;
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES;
    public static final b<Boolean> is_temp;
    public static final b<String> group_identity_key;
    public static final b<Integer> meta_version;
    public static final c<a, byte[]> private_key;
    public static final c<a, byte[]> public_key;
    public static final b<String> qt_pin;

    static {
        _id = new b<Integer>((Class) GroupAdmin.class, "_id");
        group_identity_key = new b<String>((Class) GroupAdmin.class, "group_identity_key");
        // The callback casts FlowManager.h(cls) to this table and returns its instance converter,
        // which the static initializer has no other way to reach.
        public_key = new c<a, byte[]>((Class) GroupAdmin.class, "public_key", true, (c.a) new c.a() {
            @Override
            public h_2 a(Class<?> cls) {
                return ((GroupAdmin_Table) FlowManager.h(cls)).typeConverterBlobConverter;
            }
        });
        private_key = new c<a, byte[]>((Class) GroupAdmin.class, "private_key", true, (c.a) new c.a() {
            @Override
            public h_2 a(Class<?> cls) {
                return ((GroupAdmin_Table) FlowManager.h(cls)).typeConverterBlobConverter;
            }
        });
        qt_pin = new b<String>((Class) GroupAdmin.class, "qt_pin");
        meta_version = new b<Integer>((Class) GroupAdmin.class, "meta_version");
        is_temp = new b<Boolean>((Class) GroupAdmin.class, "is_temp");
        // The order here follows the column order of the CREATE TABLE and the full INSERT.
        ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{_id, group_identity_key, public_key, private_key, qt_pin, meta_version, is_temp};
    }

    /**
     * The column callbacks, the bind helper, k and f all use this same converter for the two key
     * blobs.
     */
    public final BlobConverter typeConverterBlobConverter = new BlobConverter();

    public GroupAdmin_Table(e.l.a.a.b.c databaseHolder) {
        super(databaseHolder);
    }

    /**
     * Narrows the given number with intValue, so a value past int range wraps; for example,
     * 4294967297 becomes 1.
     */
    @Override
    public void C(Object obj, Number number) {
        ((GroupAdmin) obj).id = number.intValue();
    }

    // Binds every column after `_id`, starting at offset + 1.
    public final void i(g databaseStatement, GroupAdmin groupAdmin, int offset) {
        // With offset 0 the six values fill placeholders 1 to 6 of t(). With offset 1, as j
        // passes, they fill 2 to 7 of p(), after the id at 1.
        String groupsIdentityKey = groupAdmin.groupsIdentityKey;
        if (groupsIdentityKey != null) {
            databaseStatement.b(offset + 1, groupsIdentityKey);
        } else {
            databaseStatement.b(offset + 1, "");
        }
        d sqliteStatement = (d) databaseStatement;
        byte[] memberPublicKey = groupAdmin.memberPublicKey;
        // A null array is bound as null; otherwise the converter's a wraps it and that result's a
        // field is bound.
        a publicKeyBlob = memberPublicKey != null ? this.typeConverterBlobConverter.a(memberPublicKey) : null;
        sqliteStatement.i(offset + 2, publicKeyBlob != null ? publicKeyBlob.a : null);
        byte[] memberPrivateKey = groupAdmin.memberPrivateKey;
        a privateKeyBlob = memberPrivateKey != null ? this.typeConverterBlobConverter.a(memberPrivateKey) : null;
        sqliteStatement.i(offset + 3, privateKeyBlob != null ? privateKeyBlob.a : null);
        String qtPin = groupAdmin.qtPin;
        if (qtPin != null) {
            sqliteStatement.b(offset + 4, qtPin);
        } else {
            sqliteStatement.b(offset + 4, "");
        }
        // isTemp is stored as 1 or 0, and f turns a missing or NULL is_temp back into false.
        sqliteStatement.e(offset + 5, groupAdmin.metaVerison);
        sqliteStatement.e(offset + 6, groupAdmin.isTemp ? 1 : 0);
    }

    /**
     * Holds the one-term AND condition on `_id`. Both a and the Object overload of d use it.
     */
    public final q_2 d(GroupAdmin groupAdmin) {
        q_2 conditionGroup = new q_2();
        conditionGroup.E("AND", _id.c(groupAdmin.id));
        return conditionGroup;
    }

    @Override
    public boolean a(Object obj, e.l.a.a.h.j.h_2 queryExecutor) {
        GroupAdmin groupAdmin = (GroupAdmin) obj;
        // Only ids above zero are looked up. For 0 or a negative id, a returns false at once and
        // runs no query. AUTOINCREMENT keys start at 1, so this check never skips a stored row.
        if (groupAdmin.id > 0) {
            t_2 select = a0.Y4();
            Class<GroupAdmin> cls = GroupAdmin.class;
            s_2[] conditions = {d(groupAdmin)};
            return new y(new k_2<>(select, cls), conditions).c(queryExecutor);
        }
        return false;
    }

    @Override
    public final Class<GroupAdmin> c() {
        return GroupAdmin.class;
    }

    @Override
    public q_2 d(Object obj) {
        return d((GroupAdmin) obj);
    }

    @Override
    public void f(i cursor, Object obj) {
        GroupAdmin groupAdmin = (GroupAdmin) obj;
        groupAdmin.id = cursor.f("_id");
        String identityKey = cursor.s("group_identity_key", "");
        groupAdmin.groupsIdentityKey = identityKey;
        int columnIndex = cursor.getColumnIndex("public_key");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            groupAdmin.memberPublicKey = this.typeConverterBlobConverter.c(null);
        } else {
            groupAdmin.memberPublicKey = cursor.getBlob(columnIndex);
        }
        int privateKeyIndex = cursor.getColumnIndex("private_key");
        if (privateKeyIndex == -1 || cursor.isNull(privateKeyIndex)) {
            groupAdmin.memberPrivateKey = this.typeConverterBlobConverter.c(null);
        } else {
            groupAdmin.memberPrivateKey = cursor.getBlob(privateKeyIndex);
        }
        String qtPin = cursor.s("qt_pin", "");
        groupAdmin.qtPin = qtPin;
        groupAdmin.metaVerison = cursor.f("meta_version");
        // Unlike the other columns, a missing or NULL is_temp is given a fixed false instead of a
        // converter or cursor default.
        int tempIndex = cursor.getColumnIndex("is_temp");
        if (tempIndex == -1 || cursor.isNull(tempIndex)) {
            groupAdmin.isTemp = false;
        } else {
            groupAdmin.isTemp = cursor.d(tempIndex);
        }
    }

    @Override
    public Object g() {
        return new GroupAdmin();
    }

    @Override
    public void h(g statement, Object obj) {
        // Only the key is bound, matching the one placeholder of the DELETE in r().
        statement.e(1, ((GroupAdmin) obj).id);
    }

    @Override
    public void i(g databaseStatement, Object obj, int offset) {
        i(databaseStatement, (GroupAdmin) obj, offset);
    }

    /**
     * The id goes at 1, and the helper with offset 1 fills 2 to 7. Together they cover all seven
     * placeholders of p(); for example, groupsIdentityKey lands at 2 and isTemp at 7.
     */
    @Override
    public void j(g databaseStatement, Object obj) {
        GroupAdmin groupAdmin = (GroupAdmin) obj;
        databaseStatement.e(1, groupAdmin.id);
        i(databaseStatement, groupAdmin, 1);
    }

    /**
     * Positions 1 to 7 take the SET values and 8 takes the WHERE id. Both `_id` slots read the
     * same field, so an update never moves a row to another key.
     */
    @Override
    public void k(g databaseStatement, Object obj) {
        GroupAdmin groupAdmin = (GroupAdmin) obj;
        databaseStatement.e(1, groupAdmin.id);
        String groupsIdentityKey = groupAdmin.groupsIdentityKey;
        if (groupsIdentityKey != null) {
            databaseStatement.b(2, groupsIdentityKey);
        } else {
            databaseStatement.b(2, "");
        }
        d sqliteStatement = (d) databaseStatement;
        byte[] memberPublicKey = groupAdmin.memberPublicKey;
        a publicKeyBlob = memberPublicKey != null ? this.typeConverterBlobConverter.a(memberPublicKey) : null;
        sqliteStatement.i(3, publicKeyBlob != null ? publicKeyBlob.a : null);
        byte[] memberPrivateKey = groupAdmin.memberPrivateKey;
        a privateKeyBlob = memberPrivateKey != null ? this.typeConverterBlobConverter.a(memberPrivateKey) : null;
        sqliteStatement.i(4, privateKeyBlob != null ? privateKeyBlob.a : null);
        String qtPin = groupAdmin.qtPin;
        if (qtPin != null) {
            databaseStatement.b(5, qtPin);
        } else {
            databaseStatement.b(5, "");
        }
        databaseStatement.e(6, groupAdmin.metaVerison);
        databaseStatement.e(7, groupAdmin.isTemp ? 1 : 0);
        databaseStatement.e(8, groupAdmin.id);
    }

    @Override
    public final e.l.a.a.f.i.c<GroupAdmin> l() {
        return new e.l.a.a.f.i.a<>();
    }

    /**
     * Returns the int id boxed as a Number, the read side of C.
     */
    @Override
    public Number o(Object obj) {
        return ((GroupAdmin) obj).id;
    }

    @Override
    public final String p() {
        return "INSERT INTO `group_admin`(`_id`,`group_identity_key`,`public_key`,`private_key`,`qt_pin`,`meta_version`,`is_temp`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `group_admin`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `group_identity_key` TEXT, `public_key` BLOB, `private_key` BLOB, `qt_pin` TEXT, `meta_version` INTEGER, `is_temp` INTEGER)";
    }

    @Override
    public final String r() {
        return "DELETE FROM `group_admin` WHERE `_id`=?";
    }

    /**
     * Leaves out `_id` so that SQLite assigns it. The helper i with offset 0 fills exactly these
     * six placeholders.
     */
    @Override
    public final String t() {
        return "INSERT INTO `group_admin`(`group_identity_key`,`public_key`,`private_key`,`qt_pin`,`meta_version`,`is_temp`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String v() {
        return "`group_admin`";
    }

    @Override
    public final String x() {
        return "UPDATE `group_admin` SET `_id`=?,`group_identity_key`=?,`public_key`=?,`private_key`=?,`qt_pin`=?,`meta_version`=?,`is_temp`=? WHERE `_id`=?";
    }
}
