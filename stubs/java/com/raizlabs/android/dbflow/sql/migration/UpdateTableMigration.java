// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Sets column values on the rows of a table (UPDATE ... SET ... [WHERE ...]). */
public class UpdateTableMigration<T> extends BaseMigration {
    private final Class<T> table;
    private final List<SQLOperator> setOperators = new ArrayList<>();
    private final List<SQLOperator> whereOperators = new ArrayList<>();

    public UpdateTableMigration(Class<T> table) {
        this.table = table;
    }

    public UpdateTableMigration<T> set(SQLOperator... conditions) {
        setOperators.addAll(Arrays.asList(conditions));
        return this;
    }

    public UpdateTableMigration<T> where(SQLOperator... conditions) {
        whereOperators.addAll(Arrays.asList(conditions));
        return this;
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        new Update<>(table).set(setOperators.toArray(new SQLOperator[0])).where(whereOperators.toArray(new SQLOperator[0])).execute(database);
    }
}
