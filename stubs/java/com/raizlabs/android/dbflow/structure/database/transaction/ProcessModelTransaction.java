// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Hands each model of a list to a ProcessModel, inside the transaction. */
public class ProcessModelTransaction<T> implements ITransaction {
    public interface ProcessModel<T> {
        void processModel(T model, DatabaseWrapper wrapper);
    }

    private final List<T> models;
    private final ProcessModel<T> processModel;

    ProcessModelTransaction(Builder<T> builder) {
        this.models = builder.models;
        this.processModel = builder.processModel;
    }

    @Override
    public void execute(DatabaseWrapper databaseWrapper) {
        // No per-model progress listener is called after each model, unlike DBFlow, whose builder
        // takes a processListener for that.
        for (T model : models) processModel.processModel(model, databaseWrapper);
    }

    public static class Builder<T> {
        private final ProcessModel<T> processModel;
        private final List<T> models = new ArrayList<>();

        public Builder(ProcessModel<T> processModel) {
            this.processModel = processModel;
        }

        public Builder<T> add(T model) {
            models.add(model);
            return this;
        }

        public Builder<T> addAll(Collection<? extends T> models) {
            if (models != null) this.models.addAll(models);
            return this;
        }

        public ProcessModelTransaction<T> build() {
            return new ProcessModelTransaction<>(this);
        }
    }
}
