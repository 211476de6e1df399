// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

/** An open database. */
public interface DatabaseWrapper {
    void execSQL(String query);

    void execSQL(String query, Object[] args);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();

    DatabaseStatement compileStatement(String rawQuery);

    FlowCursor rawQuery(String query, String[] selectionArgs);

    /** Runs a query whose '?' take the given values, each bound with its own type. */
    FlowCursor query(String query, Object[] args);

    long queryLong(String query, Object[] args);

    long executeUpdateDelete(String query, Object[] args);
}
