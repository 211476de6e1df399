// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

/** Opens a database for a DatabaseDefinition. */
public interface OpenHelper {
    DatabaseWrapper getDatabase();

    boolean isDatabaseIntegrityOk();

    void backupDB();

    void closeDB();

    void setDatabaseListener(DatabaseHelperListener listener);
}
