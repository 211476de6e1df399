// Stand-in for dbflow-sqlcipher's SQLCipherOpenHelper, written from this app's callers. SQLCipher has
// no JVM build: the database is opened through Android's SQLite and NOTHING IS ENCRYPTED here. The
// cipher secret is still asked for when the database is opened and must not be null.
package com.raizlabs.android.dbflow.sqlcipher;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;

public abstract class SQLCipherOpenHelper extends FlowSQLiteOpenHelper {
    public SQLCipherOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(databaseDefinition, listener);
    }

    /** The key the database would be encrypted with. */
    protected abstract String getCipherSecret();

    @Override
    public void onConfigure(SQLiteDatabase db) {
        if (getCipherSecret() == null) throw new IllegalStateException("No cipher secret for " + databaseDefinition.getDatabaseName());
        super.onConfigure(db);
    }
}
