// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

/** The *OrNull binds: a null value binds SQL NULL. */
public abstract class BaseDatabaseStatement implements DatabaseStatement {
    @Override
    public void bindStringOrNull(int index, String value) {
        if (value != null) bindString(index, value); else bindNull(index);
    }

    @Override
    public void bindBlobOrNull(int index, byte[] value) {
        if (value != null) bindBlob(index, value); else bindNull(index);
    }

    @Override
    public void bindNumberOrNull(int index, Number value) {
        if (value != null) bindLong(index, value.longValue()); else bindNull(index);
    }

    @Override
    public void bindDoubleOrNull(int index, Double value) {
        if (value != null) bindDouble(index, value); else bindNull(index);
    }
}
