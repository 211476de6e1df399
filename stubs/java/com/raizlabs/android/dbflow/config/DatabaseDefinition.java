// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.RetrievalAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One database: its name and version, the adapters of its tables and query models, and its
 * migrations by version. The generated subclass (database class name + "_Database") fills them in.
 */
public abstract class DatabaseDefinition {
    private final Map<Class<?>, ModelAdapter> modelAdapters = new LinkedHashMap<>();
    private final Map<Class<?>, QueryModelAdapter> queryModelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<Migration>> migrations = new TreeMap<>();
    private DatabaseConfig databaseConfig;
    private OpenHelper openHelper;

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public boolean isForeignKeysSupported() {
        return false;
    }

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    protected void addModelAdapter(ModelAdapter adapter) {
        modelAdapters.put(adapter.getModelClass(), adapter);
    }

    protected void addQueryModelAdapter(QueryModelAdapter adapter) {
        queryModelAdapters.put(adapter.getModelClass(), adapter);
    }

    protected void addMigration(int version, Migration migration) {
        migrations.computeIfAbsent(version, v -> new ArrayList<>()).add(migration);
    }

    public Collection<ModelAdapter> getModelAdapters() {
        return modelAdapters.values();
    }

    public Collection<Class<?>> getModelClasses() {
        List<Class<?>> classes = new ArrayList<>(modelAdapters.keySet());
        classes.addAll(queryModelAdapters.keySet());
        return classes;
    }

    public ModelAdapter getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public QueryModelAdapter getQueryModelAdapterForQueryClass(Class<?> queryModel) {
        return queryModelAdapters.get(queryModel);
    }

    public RetrievalAdapter getRetrievalAdapter(Class<?> modelClass) {
        RetrievalAdapter adapter = modelAdapters.get(modelClass);
        return adapter != null ? adapter : queryModelAdapters.get(modelClass);
    }

    public Map<Integer, List<Migration>> getMigrations() {
        return migrations;
    }

    void applyDatabaseConfig(DatabaseConfig config) {
        this.databaseConfig = config;
    }

    public synchronized OpenHelper getHelper() {
        if (openHelper == null) {
            DatabaseConfig.OpenHelperCreator creator = databaseConfig != null ? databaseConfig.helperCreator() : null;
            // The listener passed here is always null, while DBFlow hands the open helper the
            // DatabaseHelperListener set on the database's config.
            openHelper = creator != null ? creator.createHelper(this, null) : new FlowSQLiteOpenHelper(this, null);
        }
        return openHelper;
    }

    public DatabaseWrapper getWritableDatabase() {
        return getHelper().getDatabase();
    }

    /** Makes every table that does not exist yet. */
    public void createTables(DatabaseWrapper database) {
        for (ModelAdapter adapter : modelAdapters.values()) database.execSQL(adapter.getCreationQuery());
    }

    /** Runs the migrations of each version above oldVersion up to newVersion, in version order and, within one version, in the order added. */
    public void migrate(DatabaseWrapper database, int oldVersion, int newVersion) {
        // Only the registered Migration objects run, with no transaction around them, while DBFlow
        // also runs the SQL files of the app's migration assets and does the whole upgrade inside
        // one transaction.
        for (Map.Entry<Integer, List<Migration>> entry : migrations.entrySet()) {
            if (entry.getKey() <= oldVersion || entry.getKey() > newVersion) continue;
            for (Migration migration : entry.getValue()) {
                migration.onPreMigrate();
                migration.migrate(database);
                migration.onPostMigrate();
            }
        }
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    public void executeTransaction(ITransaction transaction) {
        new Transaction.Builder(transaction, this).build().executeSync();
    }

    public synchronized void close() {
        if (openHelper != null) openHelper.closeDB();
        openHelper = null;
    }
}
