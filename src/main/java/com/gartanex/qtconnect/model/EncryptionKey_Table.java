/*
 * Maps EncryptionKey objects to the SQLite table encryption_key. It holds the column descriptors,
 * the SQL for create, insert, update and delete, and the methods that copy model fields into
 * statement slots and cursor columns back into a model. The column order id, qt_pin, key_id,
 * key_type, public_key, private_key, status is shared by ALL_COLUMN_PROPERTIES, every SQL string
 * and the slot numbers in i, j and k, so a column change must touch all of them. Both key arrays
 * pass through the table's BlobConverter on write, while reads take the raw blob.
 */
package com.gartanex.qtconnect.model;

import app.data.BlobConverter;

import com.raizlabs.android.dbflow.config.FlowManager;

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

public final class EncryptionKey_Table extends e_2 {

    public static final b<Integer> id = new b<>((Class<?>) EncryptionKey.class, "id");

    public static final b<String> qt_pin = new b<>((Class<?>) EncryptionKey.class, "qt_pin");

    public static final b<Integer> key_id = new b<>((Class<?>) EncryptionKey.class, "key_id");

    public static final b<Integer> key_type = new b<>((Class<?>) EncryptionKey.class, "key_type");

    /**
     * The converter is looked up through the EncryptionKey_Table instance that FlowManager.h
     * returns for the model class, because the converter is an instance field and this column is
     * static; private_key below does the same.
     */
    public static final c<a, byte[]> public_key = new c<a, byte[]>(EncryptionKey.class, "public_key", true,
            new c.a() {
                @SuppressWarnings("unchecked")
                @Override
                public h_2 a(Class<?> modelClass) {
                    return ((EncryptionKey_Table) FlowManager.h(modelClass))
                            .typeConverterBlobConverter;
                }
            });

    public static final c<a, byte[]> private_key = new c<a, byte[]>(EncryptionKey.class, "private_key", true,
            new c.a() {
                @SuppressWarnings("unchecked")
                @Override
                public h_2 a(Class<?> modelClass) {
                    return ((EncryptionKey_Table) FlowManager.h(modelClass))
                            .typeConverterBlobConverter;
                }
            });

    public static final b<Integer> status = new b<>((Class<?>) EncryptionKey.class, "status");

    /**
     * Seven entries, in the same order as the CREATE TABLE columns in q().
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{id, qt_pin, key_id, key_type, public_key, private_key, status};

    /**
     * Used by i and k to convert both key arrays before binding, by f when private_key is absent,
     * and by the static public_key and private_key columns.
     */
    public final BlobConverter typeConverterBlobConverter = new BlobConverter();

    public EncryptionKey_Table(e.l.a.a.b.c holder) {
        super(holder);
    }

    @Override
    public final e.l.a.a.f.i.c<EncryptionKey> l() {
        return new e.l.a.a.f.i.a<EncryptionKey>();
    }

    @Override
    public final Class<EncryptionKey> c() {
        return EncryptionKey.class;
    }

    @Override
    public final String v() {
        return "`encryption_key`";
    }

    @Override
    public final String x() {
        // Eight placeholders: the seven SET values, then the id again for WHERE, which is the
        // order k fills.
        return "UPDATE `encryption_key` SET `id`=?,`qt_pin`=?,`key_id`=?,`key_type`=?,`public_key`=?,`private_key`=?,`status`=? WHERE `id`=?";
    }

    @Override
    public final String p() {
        // Seven placeholders with id first; j puts the id in slot 1 and calls i with start 1 for
        // slots 2 to 7.
        return "INSERT INTO `encryption_key`(`id`,`qt_pin`,`key_id`,`key_type`,`public_key`,`private_key`,`status`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String t() {
        // Leaves id out so AUTOINCREMENT assigns it; i with start 0 fills slots 1 to 6.
        return "INSERT INTO `encryption_key`(`qt_pin`,`key_id`,`key_type`,`public_key`,`private_key`,`status`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String q() {
        // The UNIQUE rule on qt_pin, key_id and key_type makes a second insert of the same triple
        // fail, and because a null PIN is stored as "", two PIN-less keys with equal key_id and
        // key_type also collide.
        return "CREATE TABLE IF NOT EXISTS `encryption_key`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `qt_pin` TEXT, `key_id` INTEGER, `key_type` INTEGER, `public_key` BLOB, `private_key` BLOB, `status` INTEGER, UNIQUE(`qt_pin`,`key_id`,`key_type`) ON CONFLICT FAIL)";
    }

    @Override
    public final String r() {
        // h binds the id as the only parameter.
        return "DELETE FROM `encryption_key` WHERE `id`=?";
    }

    // Binds every column after `id`, starting at the given offset.
    public final void i(g sqLiteStatement, EncryptionKey model, int start) {
        // A null PIN is bound as "" rather than NULL, so with start 0 slot 1 gets "".
        if (model.qtPin != null) {
            sqLiteStatement.b(1 + start, model.qtPin);
        } else {
            sqLiteStatement.b(1 + start, "");
        }

        sqLiteStatement.e(2 + start, model.keyId);

        sqLiteStatement.e(3 + start, model.keyType);

        // A null publicKey skips the converter and binds null; otherwise the converter's result is
        // unwrapped through its a field and bound at start+4.
        a publicKeyValue = null;
        if (model.publicKey != null) {
            publicKeyValue = typeConverterBlobConverter.a(model.publicKey);
        }
        ((d) sqLiteStatement).i(4 + start, publicKeyValue != null ? publicKeyValue.a : null);

        // Same null handling as the public key, bound at slot start+5.
        a privateKeyValue = null;
        if (model.privateKey != null) {
            privateKeyValue = typeConverterBlobConverter.a(model.privateKey);
        }
        ((d) sqLiteStatement).i(5 + start, privateKeyValue != null ? privateKeyValue.a : null);

        sqLiteStatement.e(6 + start, model.status);
    }

    @Override
    public void i(g sqLiteStatement, Object object, int start) {
        i(sqLiteStatement, (EncryptionKey) object, start);
    }

    @Override
    public void j(g sqLiteStatement, Object object) {
        EncryptionKey model = (EncryptionKey) object;
        // Slot 1 takes the id, and start 1 shifts i's six values to slots 2 to 7, matching p().
        sqLiteStatement.e(1, model.id);
        i(sqLiteStatement, model, 1);
    }

    @Override
    public void k(g sqLiteStatement, Object object) {
        EncryptionKey model = (EncryptionKey) object;
        // Repeats i's binding with fixed slots 1 to 7 in SET order, with the same "" and converter
        // handling.
        sqLiteStatement.e(1, model.id);

        if (model.qtPin != null) {
            sqLiteStatement.b(2, model.qtPin);
        } else {
            sqLiteStatement.b(2, "");
        }

        sqLiteStatement.e(3, model.keyId);

        sqLiteStatement.e(4, model.keyType);

        a publicKeyValue = null;
        if (model.publicKey != null) {
            publicKeyValue = typeConverterBlobConverter.a(model.publicKey);
        }
        ((d) sqLiteStatement).i(5, publicKeyValue != null ? publicKeyValue.a : null);

        a privateKeyValue = null;
        if (model.privateKey != null) {
            privateKeyValue = typeConverterBlobConverter.a(model.privateKey);
        }
        ((d) sqLiteStatement).i(6, privateKeyValue != null ? privateKeyValue.a : null);

        sqLiteStatement.e(7, model.status);
        // The id again, for the WHERE clause.
        sqLiteStatement.e(8, model.id);
    }

    @Override
    public void h(g sqLiteStatement, Object object) {
        sqLiteStatement.e(1, ((EncryptionKey) object).id);
    }

    /**
     * Stores the given number as the id through intValue, so a value beyond int range wraps
     * instead of failing.
     */
    @Override
    public void C(Object object, Number id) {
        ((EncryptionKey) object).id = id.intValue();
    }

    @Override
    public Number o(Object object) {
        return ((EncryptionKey) object).id;
    }

    @Override
    public void f(i cursor, Object object) {
        EncryptionKey model = (EncryptionKey) object;
        model.id = cursor.f("id");
        // qt_pin is read with "" passed as the fallback argument, mirroring the "" bound for a
        // null PIN.
        model.setQtPin(cursor.s("qt_pin", ""));
        model.keyId = cursor.f("key_id");
        model.keyType = cursor.f("key_type");
        // A missing column (index -1) or a NULL public_key leaves the model's current publicKey
        // untouched.
        int columnIndex2 = cursor.getColumnIndex("public_key");
        if (columnIndex2 != -1 && !cursor.isNull(columnIndex2)) {
            model.setPublicKey(cursor.getBlob(columnIndex2));
        }
        // By contrast, a missing or NULL private_key still overwrites the field, with whatever the
        // converter's c returns for null.
        int columnIndex3 = cursor.getColumnIndex("private_key");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            model.privateKey = cursor.getBlob(columnIndex3);
        } else {
            model.privateKey = typeConverterBlobConverter.c(null);
        }

        model.status = cursor.f("status");
    }

    // Only rows that already have an auto-incremented id can exist.
    @Override
    public boolean a(Object object, e.l.a.a.h.j.h_2 queryExecutor) {
        EncryptionKey model = (EncryptionKey) object;
        // The && stops at an id of 0 or below, so no query is built or run for such a model.
        return model.id > 0 && new y(new k_2<>(a0.Y4(), EncryptionKey.class), new s_2[]{d(model)}).c(queryExecutor);
    }

    /**
     * The clause is built from the id column and model.id alone, so only the id identifies a row
     * here, not the unique triple.
     */
    public final q_2 d(EncryptionKey model) {
        q_2 clause = new q_2();
        clause.E("AND", id.c(model.id));
        return clause;
    }

    @Override
    public q_2 d(Object object) {
        return d((EncryptionKey) object);
    }

    @Override
    public Object g() {
        return new EncryptionKey();
    }
}
