// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** DatabaseWrapper over Android's SQLiteDatabase. */
public class AndroidDatabase implements e.l.a.a.h.j.DatabaseWrapper {
    private final SQLiteDatabase database;

    public AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public static AndroidDatabase from(SQLiteDatabase database) {
        return new AndroidDatabase(database);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void execSQL(String query) {
        database.execSQL(query);
    }

    @Override
    public void execSQL(String query, Object[] args) {
        if (args == null || args.length == 0) {
            database.execSQL(query);
        } else {
            database.execSQL(query, args);
        }
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public DatabaseStatement compileStatement(String rawQuery) {
        return new AndroidDatabaseStatement(database.compileStatement(rawQuery));
    }

    @Override
    public FlowCursor rawQuery(String query, String[] selectionArgs) {
        return FlowCursor.from(database.rawQuery(query, selectionArgs));
    }

    @Override
    public FlowCursor query(String query, Object[] args) {
        // Unlike DBFlow's query, which takes a table, columns and selection parts, this one runs
        // raw SQL. It binds each argument by its Java type through
        // DatabaseUtils.bindObjectToProgram, so numbers are not bound as strings as they are with
        // rawQuery.
        return FlowCursor.from(database.rawQueryWithFactory((db, driver, editTable, sqLiteQuery) -> {
            for (int i = 0; args != null && i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(sqLiteQuery, i + 1, args[i]);
            }
            return new SQLiteCursor(driver, editTable, sqLiteQuery);
        }, query, null, null));
    }

    @Override
    public long queryLong(String query, Object[] args) {
        try (SQLiteStatement statement = bind(query, args)) {
            return statement.simpleQueryForLong();
        }
    }

    @Override
    public long executeUpdateDelete(String query, Object[] args) {
        try (SQLiteStatement statement = bind(query, args)) {
            return statement.executeUpdateDelete();
        }
    }

    private SQLiteStatement bind(String query, Object[] args) {
        SQLiteStatement statement = database.compileStatement(query);
        for (int i = 0; args != null && i < args.length; i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
        }
        return statement;
    }
}
