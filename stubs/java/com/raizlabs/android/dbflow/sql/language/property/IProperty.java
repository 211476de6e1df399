// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

/** A result column: a table column, or an expression such as a CASE. */
public interface IProperty extends Query {
    NameAlias getNameAlias();

    Class<?> getTable();

    /** How the column is written among the result columns of a SELECT (with its alias). */
    default void appendAsColumn(com.raizlabs.android.dbflow.sql.QueryBuilder builder) {
        builder.append(getNameAlias().getFullQuery());
    }
}
