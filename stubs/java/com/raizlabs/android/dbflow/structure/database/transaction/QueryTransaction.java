// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.language.CursorResult;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Runs a query and hands its rows to a callback on the main thread. */
public class QueryTransaction<T> implements ITransaction {
    public interface QueryResultCallback<T> {
        void onQueryResult(QueryTransaction<T> transaction, CursorResult<T> tResult);
    }

    private final BaseModelQueriable<T> queriable;
    private final QueryResultCallback<T> callback;

    public QueryTransaction(BaseModelQueriable<T> queriable, QueryResultCallback<T> callback) {
        this.queriable = queriable;
        this.callback = callback;
    }

    @Override
    public void execute(DatabaseWrapper databaseWrapper) {
        CursorResult<T> result = new CursorResult<>(queriable.getTable(), queriable.query(databaseWrapper));
        new Handler(Looper.getMainLooper()).post(() -> callback.onQueryResult(this, result));
    }
}
