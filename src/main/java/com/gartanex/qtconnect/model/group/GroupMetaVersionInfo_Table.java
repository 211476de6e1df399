/*
 * Maps GroupMetaVersionInfo objects to rows of the SQLite table `group_meta_version_details` for
 * DBFlow. It holds the SQL text for creating the table and for insert, update and delete, binds
 * model fields to statement slots, and reads cursor columns back into a model. The OTP secret and
 * the member card list are stored as BLOB columns and pass through converter objects owned by each
 * table instance. Every binding method must fill its slots in the same column order as the
 * matching SQL string, or values land in the wrong columns.
 */
package com.gartanex.qtconnect.model.group;

import app.core.data.converter.BlobConverter;
import app.core.data.converter.GroupMetaInfoConverter;
import app.core.data.model.member.MemberCard;
import app.core.data.model.member.MemberCardList;

import com.raizlabs.android.dbflow.config.FlowManager;

import d.l.a.a.c.h;
import d.l.a.a.d.a;
import d.l.a.a.f.f.a0.b;
import d.l.a.a.f.f.a0.c;
import d.l.a.a.f.f.k_2;
import d.l.a.a.f.f.q_2;
import d.l.a.a.f.f.s_2;
import d.l.a.a.h.e;
import d.l.a.a.h.j.g;
import d.l.a.a.h.j.i;

import java.nio.ByteBuffer;

import util.db.Queries;

public final class GroupMetaVersionInfo_Table extends e {
    public static final b<Integer> _id;
    /**
     * Created in the instance initializer, so the converter already exists when the static column
     * descriptors look it up through the table instance.
     */
    public final BlobConverter typeConverterBlobConverter;
    public static final b<Integer> group_meta_data_version;
    public static final b<String> group_identity_key;
    public static final c<a,byte[]> group_otp_secret;
    public static final b<Integer> member_count;
    public static final c<a,MemberCardList> meta_data_info;
    public final GroupMetaInfoConverter typeConverterGroupMetaInfoConverter;
    /**
     * Lists the columns in the same order as the CREATE TABLE and full INSERT statements.
     */
    public static final d.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES;

    static {
        _id = new b<Integer>(GroupMetaVersionInfo.class, "_id");
        group_identity_key = new b<String>(GroupMetaVersionInfo.class, "group_identity_key");
        // The descriptor is static but the converter belongs to a table instance, so the callback
        // fetches the table object registered in FlowManager for the class and returns that
        // instance's converter.
        group_otp_secret = new c<a, byte[]>(GroupMetaVersionInfo.class, "group_otp_secret", true,
                new c.a() {
                    @Override
                    public h a(Class<?> table) {
                        return ((GroupMetaVersionInfo_Table) FlowManager.g(table)).typeConverterBlobConverter;
                    }
                });
        group_meta_data_version = new b<Integer>(GroupMetaVersionInfo.class, "group_meta_data_version");
        member_count = new b<Integer>(GroupMetaVersionInfo.class, "member_count");
        meta_data_info = new c<a,MemberCardList>(GroupMetaVersionInfo.class, "meta_data_info", true,
                new c.a() {
                    @Override
                    public h a(Class<?> table) {
                        return ((GroupMetaVersionInfo_Table) FlowManager.g(table)).typeConverterGroupMetaInfoConverter;
                    }
                });
        ALL_COLUMN_PROPERTIES = new d.l.a.a.f.f.a0.a[]{_id, group_identity_key,
                group_otp_secret, group_meta_data_version, member_count, meta_data_info};
    }
    {
        this.typeConverterGroupMetaInfoConverter = new GroupMetaInfoConverter();
        this.typeConverterBlobConverter = new BlobConverter();
    }
    public GroupMetaVersionInfo_Table(d.l.a.a.b.c database) {
        super(database);
    }

    /**
     * Writes a generated key back into the model, narrowing it with intValue.
     */
    @Override
    public void A(Object model, Number id) {
        ((GroupMetaVersionInfo)model).id = id.intValue();
    }

    /**
     * Binds the five non-key columns to slots start+1 through start+5; a null identity key is
     * bound as an empty string and a null secret or card list as SQL NULL. With start 0 this fills
     * the five placeholders of the INSERT without `_id`; with start 1 it fills slots 2 to 6 after
     * the key.
     */
    public final void i(g statement, GroupMetaVersionInfo model, int start) {
        String groupIdentityKey = model.groupIdentityKey;
        if (groupIdentityKey != null) {
            statement.b(start + 1, groupIdentityKey);
        } else {
            statement.b(start + 1, "");
        }
        byte[] groupOTPSecret = model.groupOTPSecret;
        a secretBlob;
        if (groupOTPSecret != null) {
            secretBlob = this.typeConverterBlobConverter.a(groupOTPSecret);
        } else {
            secretBlob = null;
        }
        d.l.a.a.h.j.d_2 baseStatement = (d.l.a.a.h.j.d_2) statement;
        // The converted blob's byte array is bound; the null check keeps a missing value as SQL
        // NULL.
        baseStatement.i(start + 2, secretBlob != null ? secretBlob.a : null);
        baseStatement.e(start + 3, model.groupMetaDataVersion);
        baseStatement.e(start + 4, model.memberCount);
        MemberCardList memberCardDetails = model.memberCardDetails;
        a detailsBlob;
        if (memberCardDetails != null) {
            detailsBlob = this.typeConverterGroupMetaInfoConverter.a(memberCardDetails);
        } else {
            detailsBlob = null;
        }
        baseStatement.i(start + 5, detailsBlob != null ? detailsBlob.a : null);
    }

    /**
     * Builds the condition `_id` equals the model's id, used by the existence check below.
     */
    public final q_2 d(GroupMetaVersionInfo model) {
        q_2 clause = new q_2();
        clause.z("AND", GroupMetaVersionInfo_Table._id.d(model.id));
        return clause;
    }

    @Override
    public boolean a(Object model, d.l.a.a.h.j.h wrapper) {
        // An id of zero or less counts as never saved, so no query runs and the result is false.
        // Otherwise a SELECT COUNT filtered by the id decides the result.
        if (((GroupMetaVersionInfo)model).id > 0) {
            d.l.a.a.f.f.t_2 select = Queries.selectCount();
            k_2 from = new k_2<>(select, GroupMetaVersionInfo.class);
            s_2[] conditions = {this.d((GroupMetaVersionInfo)model)};
            if (new d.l.a.a.f.f.y_2(from, conditions).c(wrapper)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Class<GroupMetaVersionInfo> c() {
        return GroupMetaVersionInfo.class;
    }

    @Override
    public q_2 d(Object model) {
        return this.d((GroupMetaVersionInfo)model);
    }

    @Override
    public void f(i cursor, Object object) {
        GroupMetaVersionInfo model = (GroupMetaVersionInfo)object;
        model.id = cursor.d("_id");
        String groupIdentityKey = cursor.j("group_identity_key", "");
        model.groupIdentityKey = groupIdentityKey;
        // getColumnIndex gives -1 when the cursor lacks the column, so the blob is read only when
        // the column exists and holds a non-NULL value; otherwise the field takes whatever the
        // converter returns for null.
        int index = cursor.getColumnIndex("group_otp_secret");
        if (index != -1 && !cursor.isNull(index)) {
            model.groupOTPSecret = cursor.getBlob(index);
        } else {
            model.groupOTPSecret = this.typeConverterBlobConverter.c(null);
        }
        model.groupMetaDataVersion = cursor.d("group_meta_data_version");
        model.memberCount = cursor.d("member_count");
        // The same present-and-not-NULL check guards the member card blob.
        index = cursor.getColumnIndex("meta_data_info");
        if (index != -1 && !cursor.isNull(index)) {
            // The blob is decoded through GroupMetaInfoConverter, the same converter used when binding.
            model.memberCardDetails = this.typeConverterGroupMetaInfoConverter.c(new a(cursor.getBlob(index)));
        } else {
            model.memberCardDetails = this.typeConverterGroupMetaInfoConverter.c(null);
        }
    }

    @Override
    public Object g() {
        // Returns a new model built from zero and null arguments.
        return new GroupMetaVersionInfo(0, null, null, 0, 0, null, 63);
    }

    @Override
    public void h(g wrapper, Object object) {
        // Binds only the id to slot 1, which matches the single placeholder of the DELETE
        // statement.
        wrapper.e(1, ((GroupMetaVersionInfo)object).id);
    }

    @Override
    public void i(g wrapper, Object object, int start) {
        this.i(wrapper, (GroupMetaVersionInfo)object, start);
    }

    @Override
    public void j(g wrapper, Object object) {
        // Puts the id in slot 1, then the shared binder fills slots 2 to 6, matching the
        // six-placeholder INSERT that includes `_id`.
        GroupMetaVersionInfo model = (GroupMetaVersionInfo)object;
        wrapper.e(1, model.id);
        this.i(wrapper, model, 1);
    }

    @Override
    public void k(g wrapper, Object object) {
        // Fills seven slots to match the UPDATE text: the id as the new `_id` value in slot 1, the
        // five columns in slots 2 to 6, and the id again in slot 7 for the WHERE clause. For a
        // model with id 5 this yields SET `_id`=5 ... WHERE `_id`=5, so the key stays unchanged.
        GroupMetaVersionInfo model = (GroupMetaVersionInfo)object;
        wrapper.e(1, model.id);
        String groupIdentityKey = model.groupIdentityKey;
        if (groupIdentityKey != null) {
            wrapper.b(2, groupIdentityKey);
        } else {
            wrapper.b(2, "");
        }
        byte[] groupOTPSecret = model.groupOTPSecret;
        a secretBlob;
        if (groupOTPSecret != null) {
            secretBlob = this.typeConverterBlobConverter.a(groupOTPSecret);
        } else {
            secretBlob = null;
        }
        d.l.a.a.h.j.d_2 baseStatement = (d.l.a.a.h.j.d_2) wrapper;
        baseStatement.i(3, secretBlob != null ? secretBlob.a : null);
        wrapper.e(4, model.groupMetaDataVersion);
        wrapper.e(5, model.memberCount);
        MemberCardList memberCardDetails = model.memberCardDetails;
        a detailsBlob;
        if (memberCardDetails != null) {
            detailsBlob = this.typeConverterGroupMetaInfoConverter.a(memberCardDetails);
        } else {
            detailsBlob = null;
        }
        baseStatement.i(6, detailsBlob != null ? detailsBlob.a : null);
        // Slot 7 is the WHERE `_id`=? placeholder; leaving it unbound would leave the row filter
        // without a value.
        wrapper.e(7, model.id);
    }

    @Override
    public final d.l.a.a.f.i.c<GroupMetaVersionInfo> l() {
        return new d.l.a.a.f.i.a<GroupMetaVersionInfo>();
    }

    @Override
    public Number n(Object object) {
        return ((GroupMetaVersionInfo)object).id;
    }

    @Override
    public final String o() {
        // Inserts with an explicit `_id`, bound by the method that puts the id in slot 1.
        return "INSERT INTO `group_meta_version_details`(`_id`,`group_identity_key`,`group_otp_secret`,`group_meta_data_version`,`member_count`,`meta_data_info`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String p() {
        // `_id` is INTEGER PRIMARY KEY AUTOINCREMENT, so inserts that leave it out get a key
        // assigned by SQLite.
        return "CREATE TABLE IF NOT EXISTS `group_meta_version_details`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `group_identity_key` TEXT, `group_otp_secret` BLOB, `group_meta_data_version` INTEGER, `member_count` INTEGER, `meta_data_info` BLOB)";
    }

    @Override
    public final String q() {
        return "DELETE FROM `group_meta_version_details` WHERE `_id`=?";
    }

    @Override
    public final String s() {
        // Leaves out `_id` so SQLite generates the key.
        return "INSERT INTO `group_meta_version_details`(`group_identity_key`,`group_otp_secret`,`group_meta_data_version`,`member_count`,`meta_data_info`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String u() {
        return "`group_meta_version_details`";
    }

    @Override
    public final String w() {
        return "UPDATE `group_meta_version_details` SET `_id`=?,`group_identity_key`=?,`group_otp_secret`=?,`group_meta_data_version`=?,`member_count`=?,`meta_data_info`=? WHERE `_id`=?";
    }
}
