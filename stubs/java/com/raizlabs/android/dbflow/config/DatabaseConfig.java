// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/** How one database is opened: its class, its name and the open helper that opens it. */
public class DatabaseConfig {
    public interface OpenHelperCreator {
        OpenHelper createHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener helperListener);
    }

    private final Class<?> databaseClass;
    private final String databaseName;
    private final OpenHelperCreator openHelperCreator;

    public DatabaseConfig(Builder builder) {
        this.databaseClass = builder.databaseClass;
        this.databaseName = builder.databaseName;
        this.openHelperCreator = builder.openHelperCreator;
    }

    public Class<?> getDatabaseClass() {
        return databaseClass;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public OpenHelperCreator helperCreator() {
        return openHelperCreator;
    }

    public static Builder builder(Class<?> databaseClass) {
        return new Builder(databaseClass);
    }

    /**
     * This builder keeps only the database name and the open helper; DBFlow 4's own builder also
     * takes a helper listener, a transaction manager, table configs and an in-memory flag.
     */
    public static class Builder {
        final Class<?> databaseClass;
        String databaseName;
        OpenHelperCreator openHelperCreator;

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder databaseName(String name) {
            this.databaseName = name;
            return this;
        }

        public Builder openHelper(OpenHelperCreator creator) {
            this.openHelperCreator = creator;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
