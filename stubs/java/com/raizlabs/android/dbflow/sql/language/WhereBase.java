// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;

/** What a WHERE clause follows: a FROM (select/delete) or a SET (update). */
public interface WhereBase<T> extends Query {
    Class<T> getTable();
}
