// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Opens the database file of a DatabaseDefinition through Android's SQLite: on create its tables
 * are made, on upgrade the missing tables are made and its migrations run, version by version.
 */
public class FlowSQLiteOpenHelper extends SQLiteOpenHelper implements e.l.a.a.h.j.e {
    protected final DatabaseDefinition databaseDefinition;
    private DatabaseHelperListener listener;

    public FlowSQLiteOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        // Nothing here copies a prepackaged database out of the app's assets or restores a backup
        // before the file is opened, which DBFlow's helper does through its restore-from-backup
        // step.
        super(FlowManager.getContext(), databaseDefinition.getDatabaseFileName(), null, databaseDefinition.getDatabaseVersion());
        this.databaseDefinition = databaseDefinition;
        this.listener = listener;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        if (databaseDefinition.isForeignKeysSupported()) db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        databaseDefinition.createTables(wrapper);
        if (listener != null) listener.onCreate(wrapper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        databaseDefinition.createTables(wrapper);
        databaseDefinition.migrate(wrapper, oldVersion, newVersion);
        if (listener != null) listener.onUpgrade(wrapper, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        if (listener != null) listener.onOpen(AndroidDatabase.from(db));
    }

    @Override
    public DatabaseWrapper getDatabase() {
        return AndroidDatabase.from(getWritableDatabase());
    }

    @Override
    public boolean isDatabaseIntegrityOk() {
        return getWritableDatabase().isDatabaseIntegrityOk();
    }

    /** Copies the database file beside itself, as "temp-" plus its name. */
    @Override
    public void backupDB() {
        // The file is copied whatever the database's settings say, whereas DBFlow throws
        // IllegalStateException unless both backups and consistency checks are enabled for the
        // database.
        File dbFile = FlowManager.getContext().getDatabasePath(databaseDefinition.getDatabaseFileName());
        File backup = FlowManager.getContext().getDatabasePath("temp-" + databaseDefinition.getDatabaseFileName());
        try {
            Files.copy(dbFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to back up the database", e);
        }
    }

    @Override
    public void closeDB() {
        close();
    }

    @Override
    public void setDatabaseListener(DatabaseHelperListener listener) {
        this.listener = listener;
    }
}
