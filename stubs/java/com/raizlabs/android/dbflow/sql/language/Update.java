// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** UPDATE table */
public class Update<T> implements Query {
    private final Class<T> table;

    public Update(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    public Set<T> set(SQLOperator... conditions) {
        return new Set<>(this, table).conditions(conditions);
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("UPDATE ").append(FlowManager.getTableName(table));
    }
}
