// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/** Reads rows of a cursor into new model instances. */
public abstract class RetrievalAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public RetrievalAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract T newInstance();

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    /** All rows, from the cursor's current place; the cursor is left open. */
    public List<T> readList(FlowCursor cursor) {
        List<T> list = new ArrayList<>();
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            T model = newInstance();
            loadFromCursor(cursor, model);
            list.add(model);
        }
        return list;
    }

    public List<T> loadList(FlowCursor cursor) {
        try {
            return readList(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** The first row, or null when there is none; the cursor is closed. */
    public T loadSingle(FlowCursor cursor) {
        try {
            if (cursor == null || !cursor.moveToFirst()) return null;
            T model = newInstance();
            loadFromCursor(cursor, model);
            return model;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
