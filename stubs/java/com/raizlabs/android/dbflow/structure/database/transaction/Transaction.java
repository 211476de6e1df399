// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Work run inside one database transaction on the single transaction thread, in the order it was
 * queued. Success and error callbacks are posted to the main thread.
 */
public class Transaction {
    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    /**
     * This one executor is shared by every database, whereas DBFlow gives each database its own
     * transaction queue through that database's transaction manager.
     */
    public static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ITransaction transaction;
    private final DatabaseDefinition database;
    private final Success success;
    private final Error error;

    Transaction(Builder builder) {
        this.transaction = builder.transaction;
        this.database = builder.database;
        this.success = builder.success;
        this.error = builder.error;
    }

    public ITransaction transaction() {
        return transaction;
    }

    public void executeSync() {
        DatabaseWrapper wrapper = database.getWritableDatabase();
        wrapper.beginTransaction();
        try {
            transaction.execute(wrapper);
            wrapper.setTransactionSuccessful();
        } finally {
            wrapper.endTransaction();
        }
    }

    /**
     * This returns the Future of the queued work, whereas DBFlow's execute returns nothing and
     * offers cancel() on the Transaction itself.
     */
    public Future<?> execute() {
        return QUEUE.submit(() -> {
            try {
                executeSync();
                if (success != null) MAIN.post(() -> success.onSuccess(this));
            } catch (Throwable t) {
                if (error == null) {
                    FlowLog.logError(t);
                    throw t;
                }
                MAIN.post(() -> error.onError(this, t));
            }
        });
    }

    public static class Builder {
        final ITransaction transaction;
        final DatabaseDefinition database;
        Success success;
        Error error;

        public Builder(ITransaction transaction, DatabaseDefinition database) {
            this.transaction = transaction;
            this.database = database;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
