// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/** DatabaseStatement over Android's SQLiteStatement. */
public class AndroidDatabaseStatement extends e.l.a.a.h.j.d {
    private final SQLiteStatement statement;

    public AndroidDatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override public void bindLong(int index, long value) { statement.bindLong(index, value); }
    @Override public void bindString(int index, String value) { statement.bindString(index, value); }
    @Override public void bindDouble(int index, double value) { statement.bindDouble(index, value); }
    @Override public void bindBlob(int index, byte[] value) { statement.bindBlob(index, value); }
    @Override public void bindNull(int index) { statement.bindNull(index); }
    @Override public long executeInsert() { return statement.executeInsert(); }
    @Override public long executeUpdateDelete() { return statement.executeUpdateDelete(); }
    @Override public void execute() { statement.execute(); }
    @Override public long simpleQueryForLong() { return statement.simpleQueryForLong(); }
    @Override public void close() { statement.close(); }
}
