/*
 * Maps GroupAdminInvite objects to and from the `group_admin_invite` table, whose text primary key
 * `_id` is supplied by the object rather than generated by SQLite. The static column properties
 * name each column, and the three byte-array columns fetch this instance's BlobConverter at use
 * time through FlowManager. f copies one cursor row into an object such as the one g creates. h, i
 * and k bind the object's fields to the placeholders of the DELETE, INSERT and UPDATE strings
 * returned by r, p and x. A null string field is written as an empty string, while a null byte
 * array is written as null.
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

public final class GroupAdminInvite_Table extends e_2 {
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES;
    public static final b<String> _id;
    public static final c<a, byte[]> group_identity_secret;
    public static final b<String> group_identity_key;
    public static final c<a, byte[]> my_admin_public_key;
    public static final c<a, byte[]> my_admin_private_key;

    static {
        _id = new b<String>((Class) GroupAdminInvite.class, "_id");
        group_identity_key = new b<String>((Class) GroupAdminInvite.class, "group_identity_key");
        // The byte-array columns pass true and a callback instead of a converter object. The
        // callback casts FlowManager.h(cls) to this table type and returns its
        // typeConverterBlobConverter, because the converter is an instance field and this static
        // block cannot reach it directly.
        group_identity_secret = new c<a, byte[]>((Class) GroupAdminInvite.class, "group_identity_secret", true, (c.a) new c.a() {
            @Override
            public h_2 a(Class<?> cls) {
                return ((GroupAdminInvite_Table) FlowManager.h(cls)).typeConverterBlobConverter;
            }
        });
        my_admin_public_key = new c<a, byte[]>((Class) GroupAdminInvite.class, "my_admin_public_key", true, (c.a) new c.a() {
            @Override
            public h_2 a(Class<?> cls) {
                return ((GroupAdminInvite_Table) FlowManager.h(cls)).typeConverterBlobConverter;
            }
        });
        my_admin_private_key = new c<a, byte[]>((Class) GroupAdminInvite.class, "my_admin_private_key", true, (c.a) new c.a() {
            @Override
            public h_2 a(Class<?> cls) {
                return ((GroupAdminInvite_Table) FlowManager.h(cls)).typeConverterBlobConverter;
            }
        });
        // The order here matches the column order of the CREATE TABLE and INSERT strings below.
        ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{_id, group_identity_key, group_identity_secret, my_admin_public_key, my_admin_private_key};
    }

    /**
     * One converter serves the column callbacks and every bind and load method below, so both
     * directions of each blob column go through the same object.
     */
    public final BlobConverter typeConverterBlobConverter = new BlobConverter();

    public GroupAdminInvite_Table(e.l.a.a.b.c databaseHolder) {
        super(databaseHolder);
    }

    /**
     * Builds a select on GroupAdminInvite, filters it by the single `_id` term and returns the
     * result of running it with queryExecutor. Unlike the auto-increment admin table, there is no
     * guard on the key, so even a null id reaches the condition and a query runs.
     */
    @Override
    public boolean a(Object obj, e.l.a.a.h.j.h_2 queryExecutor) {
        GroupAdminInvite groupAdminInvite = (GroupAdminInvite) obj;
        t_2 select = a0.Y4();
        Class<GroupAdminInvite> cls = GroupAdminInvite.class;
        q_2 conditionGroup = new q_2();
        conditionGroup.E("AND", _id.c(groupAdminInvite.id));
        return new y(new k_2<>(select, cls), new s_2[]{conditionGroup}).c(queryExecutor);
    }

    @Override
    public final Class<GroupAdminInvite> c() {
        return GroupAdminInvite.class;
    }

    /**
     * Returns the same one-term AND condition on `_id` that a uses, without running any query.
     */
    @Override
    public q_2 d(Object obj) {
        GroupAdminInvite groupAdminInvite = (GroupAdminInvite) obj;
        q_2 conditionGroup = new q_2();
        conditionGroup.E("AND", _id.c(groupAdminInvite.id));
        return conditionGroup;
    }

    @Override
    public void f(i cursor, Object obj) {
        GroupAdminInvite groupAdminInvite = (GroupAdminInvite) obj;
        // The "" passed to s pairs with the bind methods, which write an empty string when the id
        // or identity key is null.
        String id = cursor.s("_id", "");
        groupAdminInvite.id = id;
        String identityKey = cursor.s("group_identity_key", "");
        groupAdminInvite.groupIdentityKey = identityKey;
        // For each blob column, a missing column (index -1) is handled the same as a SQL NULL: the
        // field takes whatever the converter's c returns for null. Otherwise the raw bytes from
        // getBlob are stored without passing through the converter.
        int columnIndex = cursor.getColumnIndex("group_identity_secret");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            groupAdminInvite.groupIdentitySecret = this.typeConverterBlobConverter.c(null);
        } else {
            groupAdminInvite.groupIdentitySecret = cursor.getBlob(columnIndex);
        }
        int publicKeyIndex = cursor.getColumnIndex("my_admin_public_key");
        if (publicKeyIndex == -1 || cursor.isNull(publicKeyIndex)) {
            groupAdminInvite.adminPublicKey = this.typeConverterBlobConverter.c(null);
        } else {
            groupAdminInvite.adminPublicKey = cursor.getBlob(publicKeyIndex);
        }
        int privateKeyIndex = cursor.getColumnIndex("my_admin_private_key");
        if (privateKeyIndex == -1 || cursor.isNull(privateKeyIndex)) {
            groupAdminInvite.adminPrivateKey = this.typeConverterBlobConverter.c(null);
        } else {
            groupAdminInvite.adminPrivateKey = cursor.getBlob(privateKeyIndex);
        }
    }

    @Override
    public Object g() {
        return new GroupAdminInvite();
    }

    /**
     * Fills only index 1, the single placeholder of the DELETE in r(), and substitutes "" for a
     * null id.
     */
    @Override
    public void h(g statement, Object obj) {
        String id = ((GroupAdminInvite) obj).id;
        if (id != null) {
            statement.b(1, id);
        } else {
            statement.b(1, "");
        }
    }

    /**
     * Fills placeholders offset+1 to offset+5 in the column order of p(). For example, with offset
     * 0 the secret goes to 3 and the private key to 5; with offset 1 they go to 4 and 6.
     */
    @Override
    public void i(g databaseStatement, Object obj, int offset) {
        GroupAdminInvite groupAdminInvite = (GroupAdminInvite) obj;
        String id = groupAdminInvite.id;
        if (id != null) {
            databaseStatement.b(offset + 1, id);
        } else {
            databaseStatement.b(offset + 1, "");
        }
        String groupIdentityKey = groupAdminInvite.groupIdentityKey;
        if (groupIdentityKey != null) {
            databaseStatement.b(offset + 2, groupIdentityKey);
        } else {
            databaseStatement.b(offset + 2, "");
        }
        // The blob bindings need the statement cast to d for its i method. Each non-null array is
        // wrapped by the converter's a and that result's a field is bound; a null array is bound
        // as null, not as an empty value, so NULL is what f later sees.
        d sqliteStatement = (d) databaseStatement;
        byte[] groupIdentitySecret = groupAdminInvite.groupIdentitySecret;
        a secretBlob = groupIdentitySecret != null ? this.typeConverterBlobConverter.a(groupIdentitySecret) : null;
        sqliteStatement.i(offset + 3, secretBlob != null ? secretBlob.a : null);
        byte[] adminPublicKey = groupAdminInvite.adminPublicKey;
        a publicKeyBlob = adminPublicKey != null ? this.typeConverterBlobConverter.a(adminPublicKey) : null;
        sqliteStatement.i(offset + 4, publicKeyBlob != null ? publicKeyBlob.a : null);
        byte[] adminPrivateKey = groupAdminInvite.adminPrivateKey;
        a privateKeyBlob = adminPrivateKey != null ? this.typeConverterBlobConverter.a(adminPrivateKey) : null;
        sqliteStatement.i(offset + 5, privateKeyBlob != null ? privateKeyBlob.a : null);
    }

    /**
     * Binds all six placeholders of the UPDATE in x(). Both `_id` slots read the same field, so
     * the SET value always equals the WHERE value and an update can never change a row's key.
     */
    @Override
    public void k(g databaseStatement, Object obj) {
        GroupAdminInvite groupAdminInvite = (GroupAdminInvite) obj;
        String id = groupAdminInvite.id;
        if (id != null) {
            databaseStatement.b(1, id);
        } else {
            databaseStatement.b(1, "");
        }
        String groupIdentityKey = groupAdminInvite.groupIdentityKey;
        if (groupIdentityKey != null) {
            databaseStatement.b(2, groupIdentityKey);
        } else {
            databaseStatement.b(2, "");
        }
        d sqliteStatement = (d) databaseStatement;
        byte[] groupIdentitySecret = groupAdminInvite.groupIdentitySecret;
        a secretBlob = groupIdentitySecret != null ? this.typeConverterBlobConverter.a(groupIdentitySecret) : null;
        sqliteStatement.i(3, secretBlob != null ? secretBlob.a : null);
        byte[] adminPublicKey = groupAdminInvite.adminPublicKey;
        a publicKeyBlob = adminPublicKey != null ? this.typeConverterBlobConverter.a(adminPublicKey) : null;
        sqliteStatement.i(4, publicKeyBlob != null ? publicKeyBlob.a : null);
        byte[] adminPrivateKey = groupAdminInvite.adminPrivateKey;
        a privateKeyBlob = adminPrivateKey != null ? this.typeConverterBlobConverter.a(adminPrivateKey) : null;
        sqliteStatement.i(5, privateKeyBlob != null ? privateKeyBlob.a : null);
        // The where clause binds the id once more.
        String whereId = groupAdminInvite.id;
        if (whereId != null) {
            databaseStatement.b(6, whereId);
        } else {
            databaseStatement.b(6, "");
        }
    }

    @Override
    public final String p() {
        return "INSERT INTO `group_admin_invite`(`_id`,`group_identity_key`,`group_identity_secret`,`my_admin_public_key`,`my_admin_private_key`) VALUES (?,?,?,?,?)";
    }

    /**
     * `_id` is TEXT with no default and no autoincrement, so every inserted row depends on the
     * object's own id. A null id is written as "", and since the key is unique a second such row
     * would conflict.
     */
    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `group_admin_invite`(`_id` TEXT, `group_identity_key` TEXT, `group_identity_secret` BLOB, `my_admin_public_key` BLOB, `my_admin_private_key` BLOB, PRIMARY KEY(`_id`))";
    }

    @Override
    public final String r() {
        return "DELETE FROM `group_admin_invite` WHERE `_id`=?";
    }

    @Override
    public final String v() {
        return "`group_admin_invite`";
    }

    @Override
    public final String x() {
        return "UPDATE `group_admin_invite` SET `_id`=?,`group_identity_key`=?,`group_identity_secret`=?,`my_admin_public_key`=?,`my_admin_private_key`=? WHERE `_id`=?";
    }
}
