// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql;

/** A piece of SQL. Values are written as '?' and handed on as arguments in text order. */
public interface Query {
    void appendTo(QueryBuilder builder);

    default String getQuery() {
        QueryBuilder builder = new QueryBuilder();
        appendTo(builder);
        return builder.getQuery();
    }
}
