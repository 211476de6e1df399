/*
 * Maps Account objects onto the database table `account`: it declares a column property for each
 * field, supplies the CREATE, INSERT, UPDATE and DELETE text, and copies values between a cursor
 * row and an Account and between an Account and statement arguments. The 35 columns appear in one
 * shared order in ALL_COLUMN_PROPERTIES, the CREATE and INSERT strings, the UPDATE SET list and
 * the binding indices in i and k. Adding, removing or moving a column means changing all of them
 * together. Rows are keyed by id alone; getPrimaryConditionClause builds that condition, and both
 * the existence check and d reuse it. Byte-array, KeyValueBlock and KeySet fields live in BLOB
 * columns and go through one of three converters owned by the table object when written, while
 * booleans are written as 1 or 0.
 */
package com.gartanex.qtconnect.model;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;
import app.data.KeySetConverter;
import app.data.SessionPayloadConverter;
import app.wire.packet.KeyValueBlock;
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


/**
 * The static column properties are shared by every instance, but the converters they hand out are
 * instance fields, so each converter lookup goes back through FlowManager to find the table object
 * for the class.
 */
public final class Account_Table extends e_2 {
    /**
     * Used on write for old_key_set, current_key_set and next_key_set, and returned by those three
     * column properties; on read it is only asked for the value of a missing or NULL key set.
     */
    public final KeySetConverter typeConverterKeySetConverter;

    /**
     * Converts the KeyValueBlock held in active_server_certificate when writing, and is the
     * converter returned by that column's property.
     */
    public final SessionPayloadConverter typeConverterSignatureCertificateConverter;

    /**
     * Shared by every plain byte[] column, from server_component through server_identity_key, both
     * in the column properties and in the binding methods.
     */
    public final BlobConverter typeConverterBlobConverter;

    /**
     * The only primary-key column; it feeds the WHERE of the delete and update statements and the
     * condition built by getPrimaryConditionClause.
     */
    public static final b<Integer> id = new b(Account.class, "id");

    public static final b<String> registration_code = new b(Account.class, "registration_code");

    /**
     * A static initializer cannot read an instance field, so instead of holding a converter this
     * property carries a callback that resolves it from the table object at the time it is asked.
     */
    public static final c<a, byte[]> server_component = new c(Account.class, "server_component", true, new c.a() {
        // Casts what FlowManager.h returns for dbClass to Account_Table and returns its blob
        // converter; the cast assumes that object is an Account_Table.
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final b<String> qt_pin = new b(Account.class, "qt_pin");

    public static final b<Long> common_id = new b(Account.class, "common_id");

    /**
     * Same callback pattern as server_component; every byte[] column returns the one shared blob
     * converter.
     */
    public static final c<a, byte[]> registration_token = new c(Account.class, "registration_token", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> master_seed = new c(Account.class, "master_seed", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    /**
     * Like the other byte[] columns, salt is stored as a BLOB and read back as raw bytes, or from
     * the converter when the column is absent or NULL.
     */
    public static final c<a, byte[]> salt = new c(Account.class, "salt", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> insecure_token = new c(Account.class, "insecure_token", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> auth_code = new c(Account.class, "auth_code", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> relink_code = new c(Account.class, "relink_code", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> auth_identity_sign = new c(Account.class, "auth_identity_sign", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> server_public_key = new c(Account.class, "server_public_key", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> device_key_seed = new c(Account.class, "device_key_seed", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    /**
     * Plain text column; the writers store a null Java string as an empty string, so this column
     * is not left NULL by those paths.
     */
    public static final b<String> server_ack_string = new b(Account.class, "server_ack_string");

    public static final b<String> random_ack_string = new b(Account.class, "random_ack_string");

    public static final b<String> auth_token = new b(Account.class, "auth_token");

    /**
     * Boolean column stored as INTEGER 1 or 0; f reads it back as false when the column is absent
     * or NULL.
     */
    public static final b<Boolean> login_success = new b(Account.class, "login_success");

    public static final b<String> user_display_name= new b(Account.class, "user_display_name");

    public static final b<Boolean> is_upload_pending = new b(Account.class, "is_upload_pending");

    public static final b<Boolean> is_next_upload_pending = new b(Account.class, "is_next_upload_pending");

    /**
     * resource_access_seed is written like every other blob, but on read the model's field is left
     * alone when the stored value is absent or NULL.
     */
    public static final c<a, byte[]> resource_access_seed = new c(Account.class, "resource_access_seed", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    public static final c<a, byte[]> server_identity_key = new c(Account.class, "server_identity_key", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterBlobConverter;
        }
    });

    /**
     * The only column converted by typeConverterSignatureCertificateConverter; its Java type is
     * KeyValueBlock, not byte[].
     */
    public static final c<a, KeyValueBlock> active_server_certificate = new c(Account.class, "active_server_certificate", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterSignatureCertificateConverter;
        }
    });

    /**
     * old_key_set, current_key_set and next_key_set all resolve to the same KeySetConverter
     * instance.
     */
    public static final c<a, Account.KeySet> old_key_set = new c(Account.class, "old_key_set", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterKeySetConverter;
        }
    });

    public static final c<a, Account.KeySet> current_key_set = new c(Account.class, "current_key_set", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterKeySetConverter;
        }
    });

    public static final c<a, Account.KeySet> next_key_set = new c(Account.class, "next_key_set", true, new c.a() {
        public h_2 a(Class dbClass) {
            return ((Account_Table)FlowManager.h(dbClass)).typeConverterKeySetConverter;
        }
    });

    /**
     * update_details is stored in Account.updateOption, not in a field of the same name.
     */
    public static final b<Integer> update_details = new b(Account.class, "update_details");

    public static final b<String> contact_backup_pwd = new b(Account.class, "contact_backup_pwd");

    public static final b<Integer> error_code = new b(Account.class, "error_code");

    /**
     * Long column bound as an integer from model.lastOnline by both binding methods.
     */
    public static final b<Long> last_online = new b(Account.class, "last_online");

    public static final b<String> organization = new b(Account.class, "organization");

    public static final b<Boolean> can_edit_bio = new b(Account.class, "can_edit_bio");

    public static final b<String> profile_pic_url = new b(Account.class, "profile_pic_url");

    public static final b<Boolean> is_backup_pending = new b(Account.class, "is_backup_pending");


    /**
     * The order here matches the INSERT column list and the binding indices 1 to 35, so an index
     * into this array plus one gives the statement argument for that column.
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{
            id, registration_code, server_component, qt_pin, common_id, registration_token, master_seed,
            salt, insecure_token, auth_code, relink_code, auth_identity_sign, server_public_key,
            device_key_seed, server_ack_string, random_ack_string, auth_token, login_success,
            user_display_name, is_upload_pending, is_next_upload_pending, resource_access_seed,
            server_identity_key, active_server_certificate, old_key_set, current_key_set, next_key_set,
            update_details, contact_backup_pwd, error_code, last_online, organization, can_edit_bio,
            profile_pic_url, is_backup_pending
    };
    /**
     * The converters are built once per table object and live as long as it does; the static
     * property callbacks and the binding methods all read these same instances.
     */
    public Account_Table(e.l.a.a.b.c databaseHolder) {
        super(databaseHolder);
        this.typeConverterKeySetConverter = new KeySetConverter();
        this.typeConverterSignatureCertificateConverter = new SessionPayloadConverter();
        this.typeConverterBlobConverter = new BlobConverter();
    }

    /**
     * Builds a fresh clause holding only id equal to model.id, so two Account objects with the
     * same id address the same row no matter how their other fields differ.
     */
    public final q_2 getPrimaryConditionClause(Account model) {
        q_2 clause = new q_2();
        clause.E("AND", id.c(model.id));
        return clause;
    }

    /**
     * Existence check for one model: it builds a select from Account whose only condition is the
     * primary-key clause and returns whatever query.c yields for the given executor.
     */
    public boolean a(Object o, e.l.a.a.h.j.h_2 queryExecutor) {
        Account model = (Account)o;
        t_2 select = new t_2();
        k_2 fromClause= new k_2<>(select, Account.class);
        // One slot is enough because the key has a single column.
        s_2[] conditions = new s_2[1];
        conditions[0] = this.getPrimaryConditionClause(model);
        y query = new y(fromClause, conditions);
        return query.c(queryExecutor);
    }

    /**
     * Tells callers which model class this table describes.
     */
    public final Class<Account> c() {
        return Account.class;
    }

    /**
     * Returns the same id-only clause as getPrimaryConditionClause; the cast throws
     * ClassCastException if the object is not an Account.
     */
    public q_2 d(Object o) {
        Account model = (Account)o;
        return this.getPrimaryConditionClause(model);
    }

    /**
     * Copies the current cursor row into an existing Account field by field. Absent and NULL
     * columns share one path: blobs and the certificate fall back to their converter's c(null),
     * booleans become false, and resource_access_seed keeps the model's value.
     */
    public void f(i cursor, Object o) {
        Account model = (Account)o;
        // data is reused for every byte[] column; each later column resets it to null first,
        // otherwise an absent column would inherit the bytes of the column read before it.
        byte[] data = null;
        // id and the text and number columns go through cursor helper methods, while blobs and
        // booleans use the explicit index check below.
        model.id = cursor.f("id");
        model.registrationCode = cursor.r("registration_code");
        i data_cursor = cursor;
        String column_name = "server_component";
        // getColumnIndex yields -1 when the result has no such column, and isNull guards a stored
        // SQL NULL; in both cases data stays null.
        int index = data_cursor.getColumnIndex(column_name);
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        // Non-null bytes are stored on the model as they are, without passing through the
        // converter; the converter is consulted only for the absent or NULL case.
        if (data == null) {
            model.serverComponent = this.typeConverterBlobConverter.c(null);
        } else {
            model.serverComponent = data;
        }
        // Every string column is read through cursor.s with an empty string as its second
        // argument, the same value the writers store in place of a null Java string.
        String column2 = cursor.s("qt_pin", "");
        model.qtPin = column2;
        // common_id is read as a long to match its Long column property.
        model.commonId = cursor.m("common_id");
        data_cursor = cursor;
        column_name = "registration_token";
        index = data_cursor.getColumnIndex(column_name);
        // Reset before each blob column; see the reuse note on data above.
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.registrationToken = this.typeConverterBlobConverter.c(null);
        } else {
            model.registrationToken = data;
        }
        data_cursor = cursor;
        column_name = "master_seed";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.masterSeed = this.typeConverterBlobConverter.c(null);
        } else {
            model.masterSeed = data;
        }
        data_cursor = cursor;
        column_name = "salt";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.salt = this.typeConverterBlobConverter.c(null);
        } else {
            model.salt = data;
        }
        data_cursor = cursor;
        column_name = "insecure_token";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.insecureToken = this.typeConverterBlobConverter.c(null);
        } else {
            model.insecureToken = data;
        }
        data_cursor = cursor;
        column_name = "auth_code";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.authCode = this.typeConverterBlobConverter.c(null);
        } else {
            model.authCode = data;
        }
        data_cursor = cursor;
        column_name = "relink_code";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.reLinkCode = this.typeConverterBlobConverter.c(null);
        } else {
            model.reLinkCode = data;
        }
        data_cursor = cursor;
        column_name = "auth_identity_sign";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.authIdentitySign = this.typeConverterBlobConverter.c(null);
        } else {
            model.authIdentitySign = data;
        }
        data_cursor = cursor;
        column_name = "server_public_key";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.serverPublicKey = this.typeConverterBlobConverter.c(null);
        } else {
            model.serverPublicKey = data;
        }
        data_cursor = cursor;
        column_name = "device_key_seed";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        if (data == null) {
            model.deviceKeySeed = this.typeConverterBlobConverter.c(null);
        } else {
            model.deviceKeySeed = data;
        }
        String column3 = cursor.s("server_ack_string", "");
        model.serverAckString = column3;
        String column4 = cursor.s("random_ack_string", "");
        model.randomAckString = column4;
        String column5 = cursor.s("auth_token", "");
        model.authToken = column5;
        // Boolean columns follow the same index and NULL check as blobs but have no converter: the
        // default is simply false.
        data_cursor = cursor;
        column_name = "login_success";
        index = data_cursor.getColumnIndex(column_name);
        // is_null ends up holding the value d reads from the column, and false when the column is
        // absent or NULL, so the model field is always assigned.
        boolean is_null = false;
        if (index != -1 && !data_cursor.isNull(index)) {
            is_null = data_cursor.d(index);
        }
        model.isLoginSuccess = is_null;
        String column6 = cursor.s("user_display_name", "");
        // The display name, organization and profile picture URL are set through setters, while
        // the other columns are assigned to fields directly.
        model.setUserDisplayName(column6);
        data_cursor = cursor;
        column_name = "is_upload_pending";
        index = data_cursor.getColumnIndex(column_name);
        is_null = false;
        if (index != -1 && !data_cursor.isNull(index)) {
            is_null = data_cursor.d(index);
        }
        model.isUploadPending = is_null;
        data_cursor = cursor;
        column_name = "is_next_upload_pending";

        index = data_cursor.getColumnIndex(column_name);
        is_null = false;
        if (index != -1 && !data_cursor.isNull(index)) {
            is_null = data_cursor.d(index);
        }
        model.isNextUploadPending = is_null;
        data_cursor = cursor;
        column_name = "resource_access_seed";
        index = data_cursor.getColumnIndex(column_name);
        // The reset matters here too: without it, a NULL seed would pick up the device_key_seed
        // bytes read just above.
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        // A missing seed keeps the model's current value
        if(data!=null) {
            model.resourcesAccessSeed = data;
        }
        data_cursor = cursor;
        column_name = "server_identity_key";
        index = data_cursor.getColumnIndex(column_name);
        data = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            data = data_cursor.getBlob(index);
        }
        // Restored like the earlier byte[] columns: converter value when absent or NULL, raw bytes
        // otherwise.
        if (data == null) {
            model.serverIdentityKey = this.typeConverterBlobConverter.c(null);
        } else {
            model.serverIdentityKey = data;
        }
        data_cursor = cursor;
        column_name = "active_server_certificate";
        index = data_cursor.getColumnIndex(column_name);
        // The certificate is rebuilt from its bytes with the KeyValueBlock constructor, whereas
        // writing goes through the converter's a method; the converter's c is used only when there
        // are no bytes.
        KeyValueBlock data2 = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            byte[] data3 = data_cursor.getBlob(index);
            data2 = new KeyValueBlock(data3);
        }
        if (data2 == null) {
            model.activeServerCertificate = this.typeConverterSignatureCertificateConverter.c(null);
        } else {
            model.activeServerCertificate = data2;
        }
        data_cursor = cursor;
        column_name = "old_key_set";
        index = data_cursor.getColumnIndex(column_name);
        // data4 is shared by the three key-set columns and reset to null before each, so one key
        // set's bytes never fill another.
        Account.KeySet data4 = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            byte[] data5 = data_cursor.getBlob(index);
            // Each key set is built from the raw BLOB with the Account.KeySet constructor, not by
            // the converter.
            data4 = new Account.KeySet(data5);
        }
        if (data4 == null) {
            model.oldKeySet = this.typeConverterKeySetConverter.c(null);
        } else {
            model.oldKeySet = data4;
        }
        data_cursor = cursor;
        column_name = "current_key_set";
        index = data_cursor.getColumnIndex(column_name);
        data4 = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            byte[] data6 = data_cursor.getBlob(index);
            data4 = new Account.KeySet(data6);
        }
        if (data4 == null) {
            model.currentKeySet = this.typeConverterKeySetConverter.c(null);
        } else {
            model.currentKeySet = data4;
        }
        data_cursor = cursor;
        column_name = "next_key_set";
        index = data_cursor.getColumnIndex(column_name);
        data4 = null;
        if (index != -1 && !data_cursor.isNull(index)) {
            byte[] data7 = data_cursor.getBlob(index);
            data4 = new Account.KeySet(data7);
        }
        if (data4 == null) {
            model.nextKeySet = this.typeConverterKeySetConverter.c(null);
        } else {
            model.nextKeySet = data4;
        }
        // update_details, error_code and last_online go straight into number fields with no absent
        // or NULL handling of their own in this method.
        int column7 = cursor.f("update_details");
        model.updateOption = column7;
        String column8 = cursor.s("contact_backup_pwd", "");
        model.contactBackupPassword = column8;
        int column9 = cursor.f("error_code");
        model.errorCode = column9;
        long column10 = cursor.m("last_online");
        model.lastOnline = column10;
        String column11 = cursor.s("organization", "");
        model.setOrganization(column11);
        data_cursor = cursor;
        column_name = "can_edit_bio";
        index = data_cursor.getColumnIndex(column_name);
        is_null = false;
        if (index != -1 && !data_cursor.isNull(index)) {
            is_null = data_cursor.d(index);
        }
        // can_edit_bio is stored on the model as isBioEditable.
        model.isBioEditable = is_null;
        String column12 = cursor.s("profile_pic_url", "");
        model.setProfilePicUrl(column12);
        data_cursor = cursor;
        column_name = "is_backup_pending";
        index = data_cursor.getColumnIndex(column_name);
        is_null = false;
        if (index != -1 && !data_cursor.isNull(index)) {
            is_null = data_cursor.d(index);
        }
        model.isBackupPending = is_null;
    }

    /**
     * Returns a new, empty Account for f to fill from a row.
     */
    public Object g() {
        return new Account();
    }

    /**
     * Binds only id, at index 1, which is the single placeholder in the DELETE text returned by r.
     */
    public void h(g sQLiteStatement, Object o) {
        Account model = (Account)o;
        sQLiteStatement.e(1, model.id);
    }

    /**
     * Binds all 35 columns starting after offset n, so column k goes to index n + k. With n = 0
     * that covers 1 to 35, matching the placeholders of p; with n = 10 it covers 11 to 45, leaving
     * the first ten indices to the caller.
     */
    public void i(g sQLiteStatement, Object o, int n) {
        Account model = (Account)o;
        sQLiteStatement.e(n + 1, model.id);
        String column_text1 = model.registrationCode;
        // registration_code is handed to k on the statement cast to d, with no null-to-empty
        // substitution, unlike the other text columns; the cast assumes the statement object is a
        // d.
        d stmt = (d) sQLiteStatement;
        stmt.k( n + 2, column_text1);
        byte[] column_blob3=model.serverComponent;
        // Both locals are reset before each blob column, so a null model field binds null rather
        // than the previous column's bytes.
        a blob_value  = null;
        byte[] blob_bytes = null;
        if(column_blob3!=null)
        {
            // The converter's a method wraps the bytes, and its field a is what gets bound; if
            // either the model field or the wrapper is null, null is bound.
            blob_value = this.typeConverterBlobConverter.a(column_blob3);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 3, blob_bytes);
        String column_text4 = model.qtPin;
        // A null string is bound as an empty string, so this path does not leave the TEXT column
        // NULL.
        if (column_text4 != null) {
            sQLiteStatement.b(n + 4, column_text4);
        } else {
            sQLiteStatement.b(n + 4, "");
        }
        // common_id is bound as an integer with no null handling.
        sQLiteStatement.e(n + 5, model.commonId);
        byte[] column_blob6 = model.registrationToken;
        blob_value = null;
        blob_bytes = null;
        if(column_blob6!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob6);

        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;

        }
        stmt.i( n + 6, blob_bytes);
        byte[] column_blob7=model.masterSeed;
        blob_value = null;
        blob_bytes = null;
        if(column_blob7!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob7);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( n + 7, blob_bytes);
        byte[] column_blob8=model.salt;
        blob_value = null;
        blob_bytes = null;
        if(column_blob8!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob8);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( n + 8, blob_bytes);
        byte[] column_blob9=model.insecureToken;
        blob_value = null;
        blob_bytes = null;
        if(column_blob9!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob9);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( n + 9, blob_bytes);
        byte[] column_blob10=model.authCode;
        blob_value = null;
        blob_bytes = null;
        if(column_blob10!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob10);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( n + 10, blob_bytes);
        byte[] column_blob11=model.reLinkCode;
        blob_value = null;
        blob_bytes = null;
        if(column_blob11!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob11);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( n + 11, blob_bytes);
        byte[] column_blob12=model.authIdentitySign;
        blob_value = null;
        blob_bytes = null;
        if(column_blob12!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob12);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( n + 12, blob_bytes);

        byte[] column_blob13=model.serverPublicKey;
        blob_value = null;
        blob_bytes = null;

        if(column_blob13!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob13);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 13, blob_bytes);

        byte[] column_blob14=model.deviceKeySeed;
        blob_value = null;
        blob_bytes = null;
        if(column_blob14!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob14);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 14, blob_bytes);
        String column_text15 = model.serverAckString;
        if (column_text15 != null) {
            sQLiteStatement.b(n + 15, column_text15);
        } else {
            sQLiteStatement.b(n + 15, "");
        }
        String column_text16 = model.randomAckString;
        if (column_text16 != null) {
            sQLiteStatement.b(n + 16, column_text16);
        } else {
            sQLiteStatement.b(n + 16, "");
        }
        String column_text17 = model.authToken;
        if (column_text17 != null) {
            sQLiteStatement.b(n + 17, column_text17);
        } else {
            sQLiteStatement.b(n + 17, "");
        }
        // Booleans are bound as 1L for true and 0L for false, which f reads back through d.
        sQLiteStatement.e(n + 18, model.isLoginSuccess ? 1L : 0L);
        String column_text19 = model.userDisplayName;
        if (column_text19 != null) {
            sQLiteStatement.b(n + 19, column_text19);
        } else {
            sQLiteStatement.b(n + 19, "");
        }
        sQLiteStatement.e(n + 20, model.isUploadPending ? 1L : 0L);
        sQLiteStatement.e(n + 21, model.isNextUploadPending ? 1L : 0L);
        // A null seed binds null here; when that row is read back, f leaves the model's
        // resourcesAccessSeed as it was instead of assigning the converter's c(null).
        byte[] column_blob22 = model.resourcesAccessSeed;
        blob_value = null;
        blob_bytes = null;
        if(column_blob22!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob22);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( n + 22, blob_bytes);
        byte[] column_blob23=model.serverIdentityKey;
        blob_value = null;
        blob_bytes = null;

        if(column_blob23!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob23);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 23, blob_bytes);
        // The certificate is serialized through the signature-certificate converter, while f
        // rebuilds it with the KeyValueBlock constructor.
        KeyValueBlock column_blob24 = model.activeServerCertificate;
        blob_value = null;
        blob_bytes = null;
        if(column_blob24!=null)
        {
            blob_value = this.typeConverterSignatureCertificateConverter.a(column_blob24);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 24, blob_bytes);
        // Each of the three key sets goes through KeySetConverter and binds the bytes from the
        // wrapper's field a, or null if the key set is null.
        Account.KeySet column_blob25 = model.oldKeySet;
        blob_value = null;
        blob_bytes = null;
        if(column_blob25!=null)
        {
            blob_value = this.typeConverterKeySetConverter.a(column_blob25);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 25, blob_bytes);
        Account.KeySet column_blob26 = model.currentKeySet;
        blob_value = null;
        blob_bytes = null;
        if(column_blob26!=null)
        {
            blob_value = this.typeConverterKeySetConverter.a(column_blob26);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 26, blob_bytes);
        Account.KeySet column_blob27 = model.nextKeySet;
        blob_value = null;
        blob_bytes = null;
        if(column_blob27!=null)
        {
            blob_value = this.typeConverterKeySetConverter.a(column_blob27);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( n + 27, blob_bytes);
        // updateOption is written to the update_details column.
        sQLiteStatement.e(n + 28, model.updateOption);

        String column_text29 = model.contactBackupPassword;
        if (column_text29 != null) {
            sQLiteStatement.b(n + 29, column_text29);
        } else {
            sQLiteStatement.b(n + 29, "");
        }
        sQLiteStatement.e(n + 30, model.errorCode);
        sQLiteStatement.e(n + 31, model.lastOnline);
        String column_text32 = model.organization;
        if (column_text32 != null) {
            sQLiteStatement.b(n + 32, column_text32);
        } else {
            sQLiteStatement.b(n + 32, "");
        }
        sQLiteStatement.e(n + 33, model.isBioEditable ? 1L : 0L);
        String column_text34 = model.profilePicUrl;
        if (column_text34 != null) {
            sQLiteStatement.b(n + 34, column_text34);
        } else {
            sQLiteStatement.b(n + 34, "");
        }
        sQLiteStatement.e(n + 35, model.isBackupPending ? 1L : 0L);
    }

    /**
     * Fills the UPDATE text from x: indices 1 to 35 take the columns in the same order as i with n
     * = 0, and index 36 takes id again for the WHERE clause. Because both id arguments come from
     * model.id, the statement finds the row by the model's current id and sets id to the same
     * value.
     */
    public void k(g sQLiteStatement, Object o) {
        Account model = (Account)o;
        sQLiteStatement.e(1, model.id);
        String column_text1 = model.registrationCode;
        d stmt = (d) sQLiteStatement;
        // Same direct call to k for registration_code as in i, without the empty-string
        // substitution.
        stmt.k( 2, column_text1);
        byte[] column_blob3=model.serverComponent;
        a blob_value  = null;
        byte[] blob_bytes = null;
        if(column_blob3!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob3);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        // Blob columns here repeat the wrap-then-unwrap steps of i, with fixed indices instead of
        // n-based ones.
        stmt.i( 3, blob_bytes);
        String column_text4 = model.qtPin;
        if (column_text4 != null) {
            sQLiteStatement.b(4, column_text4);
        } else {
            sQLiteStatement.b(4, "");
        }
        sQLiteStatement.e(5, model.commonId);
        byte[] column_blob6 = model.registrationToken;
        blob_value = null;
        blob_bytes = null;
        if(column_blob6!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob6);

        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;

        }
        stmt.i( 6, blob_bytes);
        byte[] column_blob7=model.masterSeed;
        blob_value = null;
        blob_bytes = null;
        if(column_blob7!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob7);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( 7, blob_bytes);
        byte[] column_blob8=model.salt;
        blob_value = null;
        blob_bytes = null;
        if(column_blob8!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob8);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( 8, blob_bytes);
        byte[] column_blob9=model.insecureToken;
        blob_value = null;
        blob_bytes = null;
        if(column_blob9!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob9);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( 9, blob_bytes);
        byte[] column_blob10=model.authCode;
        blob_value = null;
        blob_bytes = null;
        if(column_blob10!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob10);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( 10, blob_bytes);
        byte[] column_blob11=model.reLinkCode;
        blob_value = null;
        blob_bytes = null;
        if(column_blob11!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob11);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( 11, blob_bytes);
        byte[] column_blob12=model.authIdentitySign;
        blob_value = null;
        blob_bytes = null;
        if(column_blob12!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob12);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( 12, blob_bytes);

        byte[] column_blob13=model.serverPublicKey;
        blob_value = null;
        blob_bytes = null;

        if(column_blob13!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob13);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( 13, blob_bytes);

        byte[] column_blob14=model.deviceKeySeed;
        blob_value = null;
        blob_bytes = null;
        if(column_blob14!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob14);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( 14, blob_bytes);
        String column_text15 = model.serverAckString;
        if (column_text15 != null) {
            sQLiteStatement.b(15, column_text15);
        } else {
            sQLiteStatement.b(15, "");
        }
        String column_text16 = model.randomAckString;
        if (column_text16 != null) {
            sQLiteStatement.b(16, column_text16);
        } else {
            sQLiteStatement.b(16, "");
        }
        String column_text17 = model.authToken;
        if (column_text17 != null) {
            sQLiteStatement.b(17, column_text17);
        } else {
            sQLiteStatement.b(17, "");
        }
        // Index 18 carries isLoginSuccess as 1 or 0, the same place that p and i give it.
        sQLiteStatement.e(18, model.isLoginSuccess ? 1L : 0L);
        String column_text19 = model.userDisplayName;
        if (column_text19 != null) {
            sQLiteStatement.b(19, column_text19);
        } else {
            sQLiteStatement.b(19, "");
        }
        sQLiteStatement.e(20, model.isUploadPending ? 1L : 0L);
        sQLiteStatement.e(21, model.isNextUploadPending ? 1L : 0L);
        byte[] column_blob22 = model.resourcesAccessSeed;
        blob_value = null;
        blob_bytes = null;
        if(column_blob22!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob22);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }

        stmt.i( 22, blob_bytes);
        byte[] column_blob23=model.serverIdentityKey;
        blob_value = null;
        blob_bytes = null;

        if(column_blob23!=null)
        {
            blob_value = this.typeConverterBlobConverter.a(column_blob23);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( 23, blob_bytes);
        KeyValueBlock column_blob24 = model.activeServerCertificate;
        blob_value = null;
        blob_bytes = null;
        if(column_blob24!=null)
        {
            blob_value = this.typeConverterSignatureCertificateConverter.a(column_blob24);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( 24, blob_bytes);
        Account.KeySet column_blob25 = model.oldKeySet;
        blob_value = null;
        blob_bytes = null;
        if(column_blob25!=null)
        {
            blob_value = this.typeConverterKeySetConverter.a(column_blob25);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( 25, blob_bytes);
        Account.KeySet column_blob26 = model.currentKeySet;
        blob_value = null;
        blob_bytes = null;
        if(column_blob26!=null)
        {
            blob_value = this.typeConverterKeySetConverter.a(column_blob26);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( 26, blob_bytes);
        Account.KeySet column_blob27 = model.nextKeySet;
        blob_value = null;
        blob_bytes = null;
        if(column_blob27!=null)
        {
            blob_value = this.typeConverterKeySetConverter.a(column_blob27);
        }
        if(blob_value!=null)
        {
            blob_bytes = blob_value.a;
        }
        stmt.i( 27, blob_bytes);
        sQLiteStatement.e(28, model.updateOption);

        String column_text29 = model.contactBackupPassword;
        if (column_text29 != null) {
            sQLiteStatement.b(29, column_text29);
        } else {
            sQLiteStatement.b(29, "");
        }
        sQLiteStatement.e(30, model.errorCode);
        sQLiteStatement.e(31, model.lastOnline);
        String column_text32 = model.organization;
        if (column_text32 != null) {
            sQLiteStatement.b(32, column_text32);
        } else {
            sQLiteStatement.b(32, "");
        }
        sQLiteStatement.e(33, model.isBioEditable ? 1L : 0L);
        String column_text34 = model.profilePicUrl;
        if (column_text34 != null) {
            sQLiteStatement.b(34, column_text34);
        } else {
            sQLiteStatement.b(34, "");
        }
        // Last SET argument; is_backup_pending is the 35th column in every list.
        sQLiteStatement.e(35, model.isBackupPending ? 1L : 0L);
        // The 36th placeholder belongs to WHERE `id`=? and must come after all SET values.
        sQLiteStatement.e(36, model.id);
    }

    /**
     * p returns the INSERT text; its 35 placeholders are filled by i in the same column order.
     */
    public final String p() {
        String query =  "INSERT INTO `account`(`id`,`registration_code`,`server_component`,`qt_pin`,`common_id`,`registration_token`,`master_seed`,`salt`,`insecure_token`,`auth_code`,`relink_code`,`auth_identity_sign`,`server_public_key`,`device_key_seed`,`server_ack_string`,`random_ack_string`,`auth_token`,`login_success`,`user_display_name`,`is_upload_pending`,`is_next_upload_pending`,`resource_access_seed`,`server_identity_key`,`active_server_certificate`,`old_key_set`,`current_key_set`,`next_key_set`,`update_details`,`contact_backup_pwd`,`error_code`,`last_online`,`organization`,`can_edit_bio`,`profile_pic_url`,`is_backup_pending`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return query;
    }

    /**
     * q returns the CREATE text. Because of IF NOT EXISTS, an existing `account` table is left as
     * it is, so a column added to this text does not appear in a database that was created
     * earlier.
     */
    public final String q() {
        // id is the declared PRIMARY KEY, so a second insert with an existing id conflicts with
        // the stored row.
        String query =  "CREATE TABLE IF NOT EXISTS `account`(`id` INTEGER, `registration_code` TEXT, `server_component` BLOB, `qt_pin` TEXT, `common_id` INTEGER, `registration_token` BLOB, `master_seed` BLOB, `salt` BLOB, `insecure_token` BLOB, `auth_code` BLOB, `relink_code` BLOB, `auth_identity_sign` BLOB, `server_public_key` BLOB, `device_key_seed` BLOB, `server_ack_string` TEXT, `random_ack_string` TEXT, `auth_token` TEXT, `login_success` INTEGER, `user_display_name` TEXT, `is_upload_pending` INTEGER, `is_next_upload_pending` INTEGER, `resource_access_seed` BLOB, `server_identity_key` BLOB, `active_server_certificate` BLOB, `old_key_set` BLOB, `current_key_set` BLOB, `next_key_set` BLOB, `update_details` INTEGER, `contact_backup_pwd` TEXT, `error_code` INTEGER, `last_online` INTEGER, `organization` TEXT, `can_edit_bio` INTEGER, `profile_pic_url` TEXT, `is_backup_pending` INTEGER, PRIMARY KEY(`id`))";
        return query;
    }

    /**
     * r returns the DELETE text, which matches rows by id only; h binds that single value.
     */
    public final String r() {
        String query = "DELETE FROM `account` WHERE `id`=?";
        return query;
    }

    /**
     * v returns the backquoted table name, written the same way as in the SQL strings above.
     */
    public final String v() {
        String query = "`account`";
        return query;
    }

    /**
     * x returns the UPDATE text with 35 SET placeholders followed by a WHERE on id, 36 in all,
     * which k fills in that order.
     */
    public final String x() {
        String query = "UPDATE `account` SET `id`=?,`registration_code`=?,`server_component`=?," +
                "`qt_pin`=?,`common_id`=?,`registration_token`=?,`master_seed`=?,`salt`=?," +
                "`insecure_token`=?,`auth_code`=?,`relink_code`=?,`auth_identity_sign`=?," +
                "`server_public_key`=?,`device_key_seed`=?,`server_ack_string`=?,`random_ack_string`=?," +
                "`auth_token`=?,`login_success`=?,`user_display_name`=?,`is_upload_pending`=?," +
                "`is_next_upload_pending`=?,`resource_access_seed`=?,`server_identity_key`=?," +
                "`active_server_certificate`=?,`old_key_set`=?,`current_key_set`=?,`next_key_set`=?," +
                "`update_details`=?,`contact_backup_pwd`=?,`error_code`=?,`last_online`=?," +
                "`organization`=?,`can_edit_bio`=?,`profile_pic_url`=?,`is_backup_pending`=? WHERE `id`=?";
        return query;
    }

}
