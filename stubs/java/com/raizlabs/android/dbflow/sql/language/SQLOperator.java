// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;

/** A condition usable in WHERE, ON, SET and CASE WHEN. */
public interface SQLOperator extends Query {
}
