// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql;

/**
 * A piece of SQL. When run, its values are written as '?' and bound in text order; as text
 * (getQuery) they are written as escaped SQL literals.
 */
public interface Query {
    void appendTo(QueryBuilder builder);

    default String getQuery() {
        QueryBuilder builder = QueryBuilder.inline();
        appendTo(builder);
        return builder.getQuery();
    }
}
