// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;

/** A query given as SQL text, read into models of its table. */
public class StringQuery<T> extends BaseModelQueriable<T> {
    private final String sql;

    public StringQuery(Class<T> table, String sql) {
        super(table);
        this.sql = sql;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(sql);
    }
}
