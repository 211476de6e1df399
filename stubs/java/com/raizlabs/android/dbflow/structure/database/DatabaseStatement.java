// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

/** A compiled statement whose '?' are bound by position (from 1). */
public interface DatabaseStatement {
    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindDouble(int index, double value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindStringOrNull(int index, String value);

    void bindBlobOrNull(int index, byte[] value);

    void bindNumberOrNull(int index, Number value);

    void bindDoubleOrNull(int index, Double value);

    long executeInsert();

    long executeUpdateDelete();

    void execute();

    long simpleQueryForLong();

    void close();
}
