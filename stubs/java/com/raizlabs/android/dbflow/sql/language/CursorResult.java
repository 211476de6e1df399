// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.io.Closeable;
import java.util.List;

/** The rows of a query, read into models on demand. */
public class CursorResult<T> implements Closeable {
    private final Class<T> table;
    private final FlowCursor cursor;

    public CursorResult(Class<T> table, FlowCursor cursor) {
        this.table = table;
        this.cursor = cursor;
    }

    public long getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public FlowCursor cursor() {
        return cursor;
    }

    public List<T> toList() {
        return toCustomList(table);
    }

    /**
     * DBFlow's CursorResult returns an empty list when there is no cursor; this stub has no null
     * check and passes the cursor to readList as it is.
     */
    public List<T> toListClose() {
        return toCustomListClose(table);
    }

    public <Q> List<Q> toCustomList(Class<Q> modelClass) {
        return FlowManager.getRetrievalAdapter(modelClass).readList(cursor);
    }

    public <Q> List<Q> toCustomListClose(Class<Q> modelClass) {
        try {
            return toCustomList(modelClass);
        } finally {
            close();
        }
    }

    @Override
    public void close() {
        if (cursor != null) cursor.close();
    }
}
