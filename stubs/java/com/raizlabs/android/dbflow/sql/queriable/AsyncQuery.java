// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

/**
 * Runs a statement on the transaction thread. With a result callback the rows are queried and
 * handed to it on the main thread; otherwise the statement is executed (update/delete).
 */
public class AsyncQuery<T> {
    private final BaseModelQueriable<T> queriable;
    private QueryTransaction.QueryResultCallback<T> queryResultCallback;

    public AsyncQuery(BaseModelQueriable<T> queriable) {
        this.queriable = queriable;
    }

    public AsyncQuery<T> queryResultCallback(QueryTransaction.QueryResultCallback<T> callback) {
        this.queryResultCallback = callback;
        return this;
    }

    protected QueryTransaction.QueryResultCallback<T> resultCallback() {
        return queryResultCallback;
    }

    public void execute() {
        QueryTransaction.QueryResultCallback<T> callback = resultCallback();
        DatabaseDefinition database = FlowManager.getDatabaseForTable(queriable.getTable());
        if (callback != null) {
            database.beginTransactionAsync(new QueryTransaction<>(queriable, callback)).build().execute();
        } else {
            database.beginTransactionAsync(queriable::execute).build().execute();
        }
    }
}
