/*
 * Maps GroupDetail objects to the `group_details` SQLite table, keyed by the text column
 * group_identity_key. Static column descriptors come first, then SQL text for create, insert,
 * update and delete. The remaining methods copy a cursor row into a GroupDetail, or bind a
 * GroupDetail's fields to statement parameters. The binding methods must fill placeholders in
 * exactly the column order written in the insert and update strings. The seven byte-array columns
 * are written through this table's BlobConverter instance, which their descriptors reach by
 * looking the table up from the model class.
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

public final class GroupDetail_Table extends e_2 {
    /**
     * Primary key of the table. It is the only column used in the DELETE and UPDATE WHERE clauses
     * and in the conditions built by a() and d().
     */
    public static final b<String> group_identity_key = new b(GroupDetail.class, "group_identity_key");

    /**
     * The callback casts the object returned by FlowManager.h for the model class to
     * GroupDetail_Table and hands back its instance BlobConverter. The other six byte-array
     * columns below repeat this pattern.
     */
    public static final c<a, byte[]> group_permanent_secret = new c<>(GroupDetail.class, "group_permanent_secret", true,
            new c.a() {
                @Override
                public h_2 a(Class<?> modelClass) {
                    return ((GroupDetail_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
                }
            });

    public static final c<a, byte[]> group_identity_secret = new c<>(GroupDetail.class, "group_identity_secret", true,
            new c.a() {
                @Override
                public h_2 a(Class<?> modelClass) {
                    return ((GroupDetail_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
                }
            });

    public static final b<String> group_name = new b(GroupDetail.class, "group_name");

    public static final b<String> group_description = new b(GroupDetail.class, "group_description");

    public static final b<Integer> member_count = new b(GroupDetail.class, "member_count");

    public static final b<Long> group_create_time = new b(GroupDetail.class, "group_create_time");

    public static final b<String> group_mqtt_topic = new b(GroupDetail.class, "group_mqtt_topic");

    public static final c<a, byte[]> group_meta_data_key = new c<>(GroupDetail.class, "group_meta_data_key", true,
            new c.a() {
                @Override
                public h_2 a(Class<?> modelClass) {
                    return ((GroupDetail_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
                }
            });

    public static final c<a, byte[]> own_membership_private_key = new c<>(GroupDetail.class,
            "own_membership_private_key", true, new c.a() {
        @Override
        public h_2 a(Class<?> modelClass) {
            return ((GroupDetail_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> own_membership_public_key = new c<>(GroupDetail.class, "own_membership_public_key",
            true, new c.a() {
        @Override
        public h_2 a(Class<?> modelClass) {
            return ((GroupDetail_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
        }
    });

    /**
     * The model field holding this column is exitSigningKey, not a field named after the column.
     * Likewise own_member_verify_key maps to exitVerifyKey in f(), i() and k().
     */
    public static final c<a, byte[]> own_member_signing_key = new c<>(GroupDetail.class, "own_member_signing_key", true,
            new c.a() {
                @Override
                public h_2 a(Class<?> modelClass) {
                    return ((GroupDetail_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
                }
            });

    public static final c<a, byte[]> own_member_verify_key = new c<>(GroupDetail.class, "own_member_verify_key", true,
            new c.a() {
                @Override
                public h_2 a(Class<?> modelClass) {
                    return ((GroupDetail_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
                }
            });

    public static final b<Integer> group_version = new b(GroupDetail.class, "group_version");

    public static final b<Integer> group_status = new b(GroupDetail.class, "group_status");

    public static final b<Integer> boarding_version_hint = new b(GroupDetail.class, "boarding_version_hint");

    /**
     * Lists the sixteen columns in the same order as the INSERT and UPDATE column lists below.
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{group_identity_key, group_permanent_secret, group_identity_secret, group_name, group_description, member_count, group_create_time, group_mqtt_topic, group_meta_data_key, own_membership_private_key, own_membership_public_key, own_member_signing_key, own_member_verify_key, group_version, group_status, boarding_version_hint};

    /**
     * This is an instance field, not a static one, so the column callbacks above must go through
     * the registered table instance to reach it.
     */
    public final BlobConverter typeConverterBlobConverter = new BlobConverter();


    public GroupDetail_Table(e.l.a.a.b.c databaseHolder) {
        super(databaseHolder);
    }

    @Override
    public final Class<GroupDetail> c() {
        return GroupDetail.class;
    }

    @Override
    public final String p() {
        // Sixteen placeholders. i() with index 0 fills them at positions 1 to 16, in this column
        // order.
        return "INSERT INTO `group_details`(`group_identity_key`,`group_permanent_secret`,`group_identity_secret`,`group_name`,`group_description`,`member_count`,`group_create_time`,`group_mqtt_topic`,`group_meta_data_key`,`own_membership_private_key`,`own_membership_public_key`,`own_member_signing_key`,`own_member_verify_key`,`group_version`,`group_status`,`boarding_version_hint`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String q() {
        // group_identity_key is the primary key, but no column is declared NOT NULL. Null handling
        // happens in the mapping code instead.
        return "CREATE TABLE IF NOT EXISTS `group_details`(`group_identity_key` TEXT, `group_permanent_secret` BLOB, `group_identity_secret` BLOB, `group_name` TEXT, `group_description` TEXT, `member_count` INTEGER, `group_create_time` INTEGER, `group_mqtt_topic` TEXT, `group_meta_data_key` BLOB, `own_membership_private_key` BLOB, `own_membership_public_key` BLOB, `own_member_signing_key` BLOB, `own_member_verify_key` BLOB, `group_version` INTEGER, `group_status` INTEGER, `boarding_version_hint` INTEGER, PRIMARY KEY(`group_identity_key`))";
    }

    @Override
    public final String r() {
        // The single placeholder is bound by h() at position 1 with the group's identity key.
        return "DELETE FROM `group_details` WHERE `group_identity_key`=?";
    }

    @Override
    public final String v() {
        return "`group_details`";
    }

    @Override
    public final String x() {
        // Seventeen placeholders: sixteen in SET, including the key itself, then the key again in
        // WHERE. k() binds all of them, so the key is rewritten with its own value.
        return "UPDATE `group_details` SET `group_identity_key`=?,`group_permanent_secret`=?,`group_identity_secret`=?,`group_name`=?,`group_description`=?,`member_count`=?,`group_create_time`=?,`group_mqtt_topic`=?,`group_meta_data_key`=?,`own_membership_private_key`=?,`own_membership_public_key`=?,`own_member_signing_key`=?,`own_member_verify_key`=?,`group_version`=?,`group_status`=?,`boarding_version_hint`=? WHERE `group_identity_key`=?";
    }

    @Override
    public Object g() {
        return new GroupDetail();
    }

    @Override
    public boolean a(Object obj, e.l.a.a.h.j.h_2 wrapper) {
        // Builds a select on GroupDetail whose only condition is group_identity_key equal to the
        // object's key, then runs it against the given wrapper. The result depends on y.c, which
        // is not defined here.
        GroupDetail group = (GroupDetail) obj;
        t_2 select = a0.Y4();
        k_2 from = new k_2(select, GroupDetail.class);
        q_2 clause = new q_2();
        clause.E(String.valueOf("AND"), group_identity_key.c(group.groupIdentityKey));
        return new y(from, new s_2[]{clause}).c(wrapper);
    }

    @Override
    public final q_2 d(Object obj) {
        GroupDetail group = (GroupDetail) obj;

        q_2 clause = new q_2();
        clause.E(String.valueOf("AND"), group_identity_key.c(group.groupIdentityKey));
        return clause;
    }

    @Override
    public void f(i cursor, Object obj) {
        GroupDetail group = (GroupDetail) obj;
        String identityKey = cursor.r("group_identity_key");
        if (group.groupIdentityKey != null) {
            throw new RuntimeException("GroupIdentityKey is immutable on GroupDetails. Attempt to modify");
        }
        group.groupIdentityKey = identityKey;
        int permanentSecretIndex = cursor.getColumnIndex("group_permanent_secret");
        // If the column is absent (index -1) or SQL NULL, the field gets the converter's c(null)
        // result. Otherwise the raw bytes are stored directly, without going through the
        // converter. The six blob reads below follow the same rule.
        if (permanentSecretIndex == -1 || cursor.isNull(permanentSecretIndex)) {
            group.permanentSecret = typeConverterBlobConverter.c(null);
        } else {
            group.permanentSecret = cursor.getBlob(permanentSecretIndex);
        }
        int identitySecretIndex = cursor.getColumnIndex("group_identity_secret");
        if (identitySecretIndex == -1 || cursor.isNull(identitySecretIndex)) {
            group.identitySecret = typeConverterBlobConverter.c(null);
        } else {
            group.identitySecret = cursor.getBlob(identitySecretIndex);
        }
        group.name = cursor.r("group_name");
        group.description = cursor.r("group_description");

        // member_count and group_status are read through f with no default argument. group_version
        // and boarding_version_hint pass an explicit 0 to j.
        group.memberCount = cursor.f("member_count");
        group.creationTime = cursor.m("group_create_time");
        group.mQTTTopic = cursor.r("group_mqtt_topic");
        int metaDataKeyIndex = cursor.getColumnIndex("group_meta_data_key");
        if (metaDataKeyIndex == -1 || cursor.isNull(metaDataKeyIndex)) {
            group.metaDataKey = typeConverterBlobConverter.c(null);
        } else {
            group.metaDataKey = cursor.getBlob(metaDataKeyIndex);
        }
        int privateKeyIndex = cursor.getColumnIndex("own_membership_private_key");
        if (privateKeyIndex == -1 || cursor.isNull(privateKeyIndex)) {
            group.ownMembershipPrivateKey = typeConverterBlobConverter.c(null);
        } else {
            group.ownMembershipPrivateKey = cursor.getBlob(privateKeyIndex);
        }
        int publicKeyIndex = cursor.getColumnIndex("own_membership_public_key");
        if (publicKeyIndex == -1 || cursor.isNull(publicKeyIndex)) {
            group.ownMembershipPublicKey = typeConverterBlobConverter.c(null);
        } else {
            group.ownMembershipPublicKey = cursor.getBlob(publicKeyIndex);
        }
        int signingKeyIndex = cursor.getColumnIndex("own_member_signing_key");
        if (signingKeyIndex == -1 || cursor.isNull(signingKeyIndex)) {
            group.exitSigningKey = typeConverterBlobConverter.c(null);
        } else {
            group.exitSigningKey = cursor.getBlob(signingKeyIndex);
        }
        int verifyKeyIndex = cursor.getColumnIndex("own_member_verify_key");
        if (verifyKeyIndex == -1 || cursor.isNull(verifyKeyIndex)) {
            group.exitVerifyKey = typeConverterBlobConverter.c(null);
        } else {
            group.exitVerifyKey = cursor.getBlob(verifyKeyIndex);
        }
        group.groupVersion = cursor.j("group_version", 0);
        group.status = cursor.f("group_status");
        group.boardingVersionHint = cursor.j("boarding_version_hint", 0);
    }

    @Override
    public void h(g statement, Object obj) {
        GroupDetail group = (GroupDetail) obj;
        // Binds only the key at position 1, matching the single placeholder in the DELETE text
        // from r().
        String str = group.groupIdentityKey;
        ((d) statement).k(1, str);
    }

    @Override
    public void i(g statement, Object obj, int index) {
        GroupDetail group = (GroupDetail) obj;
        String str = group.groupIdentityKey;
        d sqlStatement = (d) statement;
        sqlStatement.k(index + 1, str);
        byte[] permanentSecret = group.permanentSecret;
        // One variable is reused for all seven byte-array columns. Each branch sets it again, so a
        // null field binds null rather than the value converted for the previous column.
        a blob = null;
        if (permanentSecret != null) {
            blob = typeConverterBlobConverter.a(permanentSecret);
        } else {
            blob = null;
        }
        // Binds the converted value's field a. A null permanentSecret binds SQL NULL at this
        // position.
        sqlStatement.i(index + 2, blob != null ? blob.a : null);

        byte[] identity_secrety = group.identitySecret;
        if (identity_secrety != null) {
            blob = typeConverterBlobConverter.a(identity_secrety);
        } else {
            blob = null;
        }
        sqlStatement.i(index + 3, blob != null ? blob.a : null);

        sqlStatement.k(index + 4, group.name);
        sqlStatement.k(index + 5, group.description);
        // memberCount and creationTime are both bound through e, although creation time is stored
        // from a long column.
        sqlStatement.e(index + 6, group.memberCount);
        sqlStatement.e(index + 7, group.creationTime);
        sqlStatement.k(index + 8, group.mQTTTopic);

        byte[] metaDataKey = group.metaDataKey;
        if (metaDataKey != null) {
            blob = typeConverterBlobConverter.a(metaDataKey);
        } else {
            blob = null;
        }
        sqlStatement.i(index + 9, blob != null ? blob.a : null);
        byte[] privateKey = group.ownMembershipPrivateKey;
        if (privateKey != null) {
            blob = typeConverterBlobConverter.a(privateKey);
        } else {
            blob = null;
        }

        sqlStatement.i(index + 10, blob != null ? blob.a : null);

        byte[] publicKey = group.ownMembershipPublicKey;
        if (publicKey != null) {
            blob = typeConverterBlobConverter.a(publicKey);
        } else {
            blob = null;
        }
        sqlStatement.i(index + 11, blob != null ? blob.a : null);
        byte[] signingKey = group.exitSigningKey;
        if (signingKey != null) {
            blob = typeConverterBlobConverter.a(signingKey);
        } else {
            blob = null;
        }
        sqlStatement.i(index + 12, blob != null ? blob.a : null);
        byte[] verifyKey = group.exitVerifyKey;
        if (verifyKey != null) {
            blob = typeConverterBlobConverter.a(verifyKey);
        } else {
            blob = null;
        }
        sqlStatement.i(index + 13, blob != null ? blob.a : null);
        // The last three integer columns take positions index+14 to index+16, matching the end of
        // the INSERT column list.
        sqlStatement.e(index + 14, group.groupVersion);
        sqlStatement.e(index + 15, group.status);
        sqlStatement.e(index + 16, group.boardingVersionHint);
    }


    @Override
    public void k(g statement, Object obj) {
        GroupDetail group = (GroupDetail) obj;
        String str = group.groupIdentityKey;
        d sqlStatement = (d) statement;
        sqlStatement.k(1, str);
        byte[] permanentSecret = group.permanentSecret;
        a blob = null;
        if (permanentSecret != null) {
            blob = typeConverterBlobConverter.a(permanentSecret);
        } else {
            blob = null;
        }
        sqlStatement.i(2, blob != null ? blob.a : null);

        byte[] identity_secrety = group.identitySecret;
        if (identity_secrety != null) {
            blob = typeConverterBlobConverter.a(identity_secrety);
        } else {
            blob = null;
        }
        sqlStatement.i(3, blob != null ? blob.a : null);

        sqlStatement.k(4, group.name);
        sqlStatement.k(5, group.description);
        sqlStatement.e(6, group.memberCount);
        sqlStatement.e(7, group.creationTime);
        sqlStatement.k(8, group.mQTTTopic);

        byte[] metaDataKey = group.metaDataKey;
        if (metaDataKey != null) {
            blob = typeConverterBlobConverter.a(metaDataKey);
        } else {
            blob = null;
        }
        sqlStatement.i(9, blob != null ? blob.a : null);
        // The own-membership and exit key blobs take positions 10 to 13 in the same sequence as in
        // i(). Reordering them here without reordering the UPDATE text would write keys into the
        // wrong columns.
        byte[] privateKey = group.ownMembershipPrivateKey;
        if (privateKey != null) {
            blob = typeConverterBlobConverter.a(privateKey);
        } else {
            blob = null;
        }

        sqlStatement.i(10, blob != null ? blob.a : null);

        byte[] publicKey = group.ownMembershipPublicKey;
        if (publicKey != null) {
            blob = typeConverterBlobConverter.a(publicKey);
        } else {
            blob = null;
        }
        sqlStatement.i(11, blob != null ? blob.a : null);
        byte[] signingKey = group.exitSigningKey;
        if (signingKey != null) {
            blob = typeConverterBlobConverter.a(signingKey);
        } else {
            blob = null;
        }
        sqlStatement.i(12, blob != null ? blob.a : null);
        byte[] verifyKey = group.exitVerifyKey;
        if (verifyKey != null) {
            blob = typeConverterBlobConverter.a(verifyKey);
        } else {
            blob = null;
        }
        sqlStatement.i(13, blob != null ? blob.a : null);
        sqlStatement.e(14, group.groupVersion);
        sqlStatement.e(15, group.status);
        sqlStatement.e(16, group.boardingVersionHint);
        // bound for the WHERE clause of the update statement
        sqlStatement.k(17, group.groupIdentityKey);
    }
}
