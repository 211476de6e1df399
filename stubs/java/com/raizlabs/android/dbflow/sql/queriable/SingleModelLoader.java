// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Runs a query given as text and reads its first row into a model of the table. */
public class SingleModelLoader<T> {
    private final Class<T> modelClass;

    public SingleModelLoader(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    public T load(DatabaseWrapper database, String query) {
        return FlowManager.getRetrievalAdapter(modelClass).loadSingle(database.rawQuery(query, null));
    }
}
