/*
 * Maps GroupMetaVersionInfoV2 objects to and from rows of the group_meta_versions table for
 * DBFlow. Column property objects, listed in the ordered ALL_COLUMN_PROPERTIES array, name each
 * column, and fixed SQL strings give the create, insert, delete and update statements. The binding
 * methods fill statement positions from model fields in the column order of those SQL strings. On
 * the way in, the three byte-array fields pass through a BlobConverter and the group packet
 * through a CertificateConverter, both held on the adapter instance. f reads a cursor row back
 * into a model and rebuilds the packet by deserializing its stored bytes.
 */
package com.gartanex.qtconnect.model.group;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;
import app.data.CertificateConverter;
import app.group.packet.GroupPacket;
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

/**
 * Maps {@link GroupMetaVersionInfoV2} to the {@code group_meta_versions} table.
 */
public final class GroupMetaVersionInfoV2_Table extends e_2 {
    /**
     * All the properties
     */
    public static final b<Integer> _id
            = new b<>(GroupMetaVersionInfoV2.class, "_id");

    public static final b<String> group_identity_key
            = new b<>(GroupMetaVersionInfoV2.class, "group_identity_key");

    public static final b<Integer> group_meta_data_version
            = new b<>(GroupMetaVersionInfoV2.class, "group_meta_data_version");

    /**
     * The converter is reached through the adapter that FlowManager.h returns for the table class,
     * cast to this class, so each blob column uses that instance's typeConverterBlobConverter
     * rather than a converter of its own.
     */
    public static final c<a, byte[]> group_otp_secret
            = new c<>(GroupMetaVersionInfoV2.class, "group_otp_secret", true, new c.a() {
        @Override
        public h_2 a(Class<?> table) {
            GroupMetaVersionInfoV2_Table adapter = (GroupMetaVersionInfoV2_Table) FlowManager.h(table);
            return adapter.typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> signing_admin_public_key
            = new c<>(GroupMetaVersionInfoV2.class, "signing_admin_public_key", true, new c.a() {
        @Override
        public h_2 a(Class<?> table) {
            GroupMetaVersionInfoV2_Table adapter = (GroupMetaVersionInfoV2_Table) FlowManager.h(table);
            return adapter.typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> signing_admin_private_key
            = new c<>(GroupMetaVersionInfoV2.class, "signing_admin_private_key", true, new c.a() {
        @Override
        public h_2 a(Class<?> table) {
            GroupMetaVersionInfoV2_Table adapter = (GroupMetaVersionInfoV2_Table) FlowManager.h(table);
            return adapter.typeConverterBlobConverter;
        }
    });

    /**
     * Same lookup as the blob columns, but it returns the instance's CertificateConverter, which
     * binding also uses to turn the GroupPacket into its stored form.
     */
    public static final c<a, GroupPacket> group_meta
            = new c<>(GroupMetaVersionInfoV2.class, "group_meta", true, new c.a() {
        @Override
        public h_2 a(Class<?> table) {
            GroupMetaVersionInfoV2_Table adapter = (GroupMetaVersionInfoV2_Table) FlowManager.h(table);
            return adapter.typeConverterGroupMetaPacketV2Converter;
        }
    });

    public static final b<Long> created_date
            = new b<>(GroupMetaVersionInfoV2.class, "created_date");

    /**
     * The order matches the column order in the CREATE TABLE string and in the full eight-column
     * insert.
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{_id, group_identity_key, group_meta_data_version, group_otp_secret, signing_admin_public_key, signing_admin_private_key, group_meta, created_date};

    /**
     * These are created in the constructor and reached by the static column properties through the
     * registered adapter; one BlobConverter serves all three byte-array columns.
     */
    public final BlobConverter typeConverterBlobConverter;
    public final CertificateConverter typeConverterGroupMetaPacketV2Converter;

    public GroupMetaVersionInfoV2_Table(e.l.a.a.b.c databaseHolder) {
        super(databaseHolder);
        typeConverterGroupMetaPacketV2Converter = new CertificateConverter();
        typeConverterBlobConverter = new BlobConverter();
    }

    @Override
    public final String v() {
        return "`group_meta_versions`";
    }

    @Override
    public final String q() {
        // UNIQUE on identity key plus version with ON CONFLICT REPLACE means that writing a second
        // row with the same pair removes the earlier one. Saving key K with version 3 twice leaves
        // a single row, the later one, with a fresh AUTOINCREMENT _id.
        return "CREATE TABLE IF NOT EXISTS `group_meta_versions`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `group_identity_key` TEXT, `group_meta_data_version` INTEGER, `group_otp_secret` BLOB, `signing_admin_public_key` BLOB, `signing_admin_private_key` BLOB, `group_meta` BLOB, `created_date` INTEGER, UNIQUE(`group_identity_key`,`group_meta_data_version`) ON CONFLICT REPLACE)";
    }

    @Override
    public final String t() {
        // There are seven placeholders and no _id, so SQLite assigns the id. The three-argument i
        // called with start 0 would fill positions 1 to 7 in exactly this order.
        return "INSERT INTO `group_meta_versions`(`group_identity_key`,`group_meta_data_version`,`group_otp_secret`,`signing_admin_public_key`,`signing_admin_private_key`,`group_meta`,`created_date`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String p() {
        // There are eight placeholders; j fills them with the id at position 1 and the remaining
        // columns at positions 2 to 8.
        return "INSERT INTO `group_meta_versions`(`_id`,`group_identity_key`,`group_meta_data_version`,`group_otp_secret`,`signing_admin_public_key`,`signing_admin_private_key`,`group_meta`,`created_date`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String r() {
        // h fills this single placeholder with model.id.
        return "DELETE FROM `group_meta_versions` WHERE `_id`=?";
    }

    @Override
    public final String x() {
        // There are nine placeholders: k fills the eight SET values, then repeats the id for the
        // WHERE.
        return "UPDATE `group_meta_versions` SET `_id`=?,`group_identity_key`=?,`group_meta_data_version`=?,`group_otp_secret`=?,`signing_admin_public_key`=?,`signing_admin_private_key`=?,`group_meta`=?,`created_date`=? WHERE `_id`=?";
    }

    @Override
    public final Class<GroupMetaVersionInfoV2> c() {
        return GroupMetaVersionInfoV2.class;
    }

    @Override
    public final e.l.a.a.f.i.c<GroupMetaVersionInfoV2> l() {
        return new e.l.a.a.f.i.a<>();
    }

    @Override
    public void k(g statement, Object obj) {
        GroupMetaVersionInfoV2 model = (GroupMetaVersionInfoV2) obj;
        // Positions 1 to 8 follow the SET list of the update string, which is the same column
        // order that i uses when start is 1.
        statement.e(1, model.id);
        String groupIdentityKey;

        groupIdentityKey = model.groupIdentityKey;

        d boundStatement = (d) statement;
        byte[] missingBlob = null;
        boundStatement.k(2, groupIdentityKey);

        statement.e(3, model.metaVersion);

        byte[] rawBytes;

        a blob;

        rawBytes = model.groupOTPSecret;

        blob = null;
        // Each byte-array field goes through the BlobConverter only when it is non-null; a null
        // field leaves position 4, 5 or 6 bound to null.
        if (rawBytes != null) {
            blob = typeConverterBlobConverter.a(rawBytes);
        }
        boundStatement.i(4, blob != null ? blob.a : null);

        rawBytes = model.signingPublicKey;

        blob = null;
        if (rawBytes != null) {
            blob = typeConverterBlobConverter.a(rawBytes);
        }
        boundStatement.i(5, blob != null ? blob.a : null);

        rawBytes = model.signingPrivateKey;

        blob = null;
        if (rawBytes != null) {
            blob = typeConverterBlobConverter.a(rawBytes);
        }
        boundStatement.i(6, blob != null ? blob.a : null);

        GroupPacket packet;

        a packetBlob;

        packet = model.groupMetaPacket;

        packetBlob = null;
        if (packet != null) {
            packetBlob = typeConverterGroupMetaPacketV2Converter.a(packet);
        }
        // missingBlob is never assigned, so a null packet binds null at position 7.
        boundStatement.i(7, packetBlob != null ? packetBlob.a : missingBlob);

        statement.e(8, model.createdDate);

        // the trailing id fills the WHERE clause of the update statement
        statement.e(9, model.id);
    }

    @Override
    public void j(g statement, Object obj) {
        GroupMetaVersionInfoV2 model = (GroupMetaVersionInfoV2) obj;
        statement.e(1, model.id);
        // With start 1, the offsets start+1 to start+7 in i land on positions 2 to 8, after the id
        // at position 1.
        i(statement, model, 1);
    }

    @Override
    public void h(g statement, Object obj) {
        GroupMetaVersionInfoV2 model = (GroupMetaVersionInfoV2) obj;
        statement.e(1, model.id);
    }

    /**
     * Both insert forms share this method. start counts the positions already taken: 0 for the
     * seven-column insert, and 1 when the id comes first.
     */
    public final void i(g statement, GroupMetaVersionInfoV2 model, int start) {
        String groupIdentityKey;

        groupIdentityKey = model.groupIdentityKey;

        d boundStatement = (d) statement;
        byte[] missingBlob = null;
        boundStatement.k(start + 1, groupIdentityKey);

        statement.e(start + 2, model.metaVersion);

        byte[] rawBytes;

        a blob;

        rawBytes = model.groupOTPSecret;

        blob = null;
        if (rawBytes != null) {
            blob = typeConverterBlobConverter.a(rawBytes);
        }
        boundStatement.i(start + 3, blob != null ? blob.a : null);

        rawBytes = model.signingPublicKey;

        blob = null;
        if (rawBytes != null) {
            blob = typeConverterBlobConverter.a(rawBytes);
        }
        boundStatement.i(start + 4, blob != null ? blob.a : null);

        rawBytes = model.signingPrivateKey;

        blob = null;
        if (rawBytes != null) {
            blob = typeConverterBlobConverter.a(rawBytes);
        }
        boundStatement.i(start + 5, blob != null ? blob.a : null);

        GroupPacket packet;

        a packetBlob;

        packet = model.groupMetaPacket;

        packetBlob = null;
        if (packet != null) {
            packetBlob = typeConverterGroupMetaPacketV2Converter.a(packet);
        }
        boundStatement.i(start + 6, packetBlob != null ? packetBlob.a : missingBlob);

        statement.e(start + 7, model.createdDate);
    }

    /**
     * The && short-circuits, so a model whose id is 0 or negative returns false without building
     * any query; otherwise the query is restricted by the clause from d(model).
     */
    @Override
    public boolean a(Object obj, e.l.a.a.h.j.h_2 wrapper) {
        GroupMetaVersionInfoV2 model = (GroupMetaVersionInfoV2) obj;
        // a row can only exist once an id has been assigned
        return model.id > 0 && new y(new k_2<>(a0.Y4(), GroupMetaVersionInfoV2.class), new s_2[]{d(model)}).c(wrapper);
    }

    /**
     * Builds a clause that joins, with AND, a single condition on the _id column taken from
     * model.id; both a and the Object overload of d rely on it.
     */
    public final q_2 d(GroupMetaVersionInfoV2 model) {
        q_2 clause = new q_2();
        clause.E("AND", _id.c(model.id));
        return clause;
    }

    @Override
    public GroupMetaVersionInfoV2 g() {
        return new GroupMetaVersionInfoV2();
    }

    @Override
    public q_2 d(Object obj) {
        return d((GroupMetaVersionInfoV2) obj);
    }

    @Override
    public Number o(Object obj) {
        GroupMetaVersionInfoV2 model = (GroupMetaVersionInfoV2) obj;
        return model.id;
    }

    @Override
    public void C(Object obj, Number number) {
        GroupMetaVersionInfoV2 model = (GroupMetaVersionInfoV2) obj;
        // intValue narrows the number and keeps only the low 32 bits, so 4294967297 becomes 1.
        model.id = number.intValue();
    }

    @Override
    public void i(g statement, Object obj, int i) {
        i(statement, (GroupMetaVersionInfoV2) obj, i);
    }

    @Override
    public void f(i cursor, Object obj) {
        GroupMetaVersionInfoV2 model = (GroupMetaVersionInfoV2) obj;
        // Identity key, version and id are read by column name with no null check, unlike the blob
        // columns below.
        model.id = cursor.f("_id");
        model.groupIdentityKey = cursor.r("group_identity_key");

        model.metaVersion = cursor.f("group_meta_data_version");

        int index;

        index = cursor.getColumnIndex("group_otp_secret");
        // A column absent from the cursor (index -1) or holding NULL falls back to the converter's
        // c(null) result. Present values are taken with getBlob directly, without passing through
        // the converter.
        if (index != -1 && !cursor.isNull(index)) {
            model.groupOTPSecret = cursor.getBlob(index);

        } else {
            model.groupOTPSecret = typeConverterBlobConverter.c(null);
        }

        index = cursor.getColumnIndex("signing_admin_public_key");
        if (index != -1 && !cursor.isNull(index)) {
            model.signingPublicKey = cursor.getBlob(index);

        } else {
            model.signingPublicKey = typeConverterBlobConverter.c(null);
        }

        index = cursor.getColumnIndex("signing_admin_private_key");
        if (index != -1 && !cursor.isNull(index)) {
            model.signingPrivateKey = cursor.getBlob(index);

        } else {
            model.signingPrivateKey = typeConverterBlobConverter.c(null);
        }

        index = cursor.getColumnIndex("group_meta");
        // The same absent-or-NULL test guards the packet column; otherwise a fresh GroupPacket is
        // filled by deserialize from the stored bytes.
        if (index != -1 && !cursor.isNull(index)) {
            // rebuild the packet from its stored bytes
            final GroupPacket packet = new GroupPacket();
            byte[] packetBytes = cursor.getBlob(index);

            packet.deserialize(packetBytes);

            model.groupMetaPacket = packet;
        } else {
            model.groupMetaPacket = typeConverterGroupMetaPacketV2Converter.c(null);
        }

        model.createdDate = cursor.m("created_date");
    }
}
