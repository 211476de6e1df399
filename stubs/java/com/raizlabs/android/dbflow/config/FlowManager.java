// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.RetrievalAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the databases. init() loads, for each configured database class, its generated definition
 * (the class named like the database class plus "_Database") and opens it.
 */
public class FlowManager {
    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseDefinition> databaseByClass = new ConcurrentHashMap<>();
    private static final Map<String, DatabaseDefinition> databaseByName = new ConcurrentHashMap<>();
    private static final Map<Class<?>, DatabaseDefinition> databaseByTable = new ConcurrentHashMap<>();

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        // Only databases that have a DatabaseConfig get loaded, while DBFlow loads every database
        // from its generated holder, whether or not it has a config.
        for (DatabaseConfig databaseConfig : flowConfig.databaseConfigMap().values()) {
            DatabaseDefinition definition;
            try {
                definition = (DatabaseDefinition) Class.forName(databaseConfig.getDatabaseClass().getName() + "_Database")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No generated database definition for " + databaseConfig.getDatabaseClass(), e);
            }
            definition.applyDatabaseConfig(databaseConfig);
            databaseByClass.put(definition.getAssociatedDatabaseClassFile(), definition);
            databaseByName.put(definition.getDatabaseName(), definition);
            for (Class<?> table : definition.getModelClasses()) databaseByTable.put(table, definition);
            // This stub always opens each database here, while DBFlow opens them during init only
            // when the config asks it to and leaves them closed by default.
            definition.getWritableDatabase();
        }
    }

    public static synchronized void destroy() {
        for (DatabaseDefinition definition : databaseByClass.values()) definition.close();
        databaseByClass.clear();
        databaseByName.clear();
        databaseByTable.clear();
        config = null;
    }

    public static Context getContext() {
        if (config == null) throw new IllegalStateException("FlowManager.init() was not called");
        return config.getContext();
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = databaseByClass.get(databaseClass);
        // DBFlow throws InvalidDBConfiguration for an unknown database or table, while this stub
        // throws IllegalStateException here and in the other two lookups.
        if (definition == null) throw new IllegalStateException("Database " + databaseClass + " is not initialised");
        return definition;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition definition = databaseByName.get(databaseName);
        if (definition == null) throw new IllegalStateException("Database " + databaseName + " is not initialised");
        return definition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = databaseByTable.get(table);
        if (definition == null) throw new IllegalStateException("Model " + table + " is not in any database");
        return definition;
    }

    public static DatabaseWrapper getWritableDatabase(String databaseName) {
        return getDatabase(databaseName).getWritableDatabase();
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        // DBFlow throws InvalidDBConfiguration when a class has no model adapter, while this stub
        // throws IllegalArgumentException.
        if (adapter == null) throw new IllegalArgumentException(table + " is not a table");
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public static <T> QueryModelAdapter<T> getQueryModelAdapter(Class<T> queryModel) {
        // This gives null when the class has no query model adapter, and the same holds for
        // getRetrievalAdapter below, while DBFlow throws in both cases.
        return getDatabaseForTable(queryModel).getQueryModelAdapterForQueryClass(queryModel);
    }

    @SuppressWarnings("unchecked")
    public static <T> RetrievalAdapter<T> getRetrievalAdapter(Class<T> modelClass) {
        return getDatabaseForTable(modelClass).getRetrievalAdapter(modelClass);
    }

    public static <T> RetrievalAdapter<T> getInstanceAdapter(Class<T> modelClass) {
        return getRetrievalAdapter(modelClass);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    // The names the first-commit callers use for the members above.

    public static void o(FlowConfig flowConfig) {
        init(flowConfig);
    }

    public static void b() {
        destroy();
    }

    public static Object h(Class<?> modelClass) {
        return getInstanceAdapter(modelClass);
    }

    public static Object g(Class<?> modelClass) {
        return getInstanceAdapter(modelClass);
    }

    public static e.l.a.a.b.c e(Class<?> databaseClass) {
        return (e.l.a.a.b.c) getDatabase(databaseClass);
    }

    public static e.l.a.a.b.c f(String databaseName) {
        return (e.l.a.a.b.c) getDatabase(databaseName);
    }

    public static e.l.a.a.h.j.h_2 n(Class<?> table) {
        return (e.l.a.a.h.j.h_2) getWritableDatabaseForTable(table);
    }

    public static e.l.a.a.h.e_2 i(Class<?> table) {
        return (e.l.a.a.h.e_2) getModelAdapter(table);
    }
}
