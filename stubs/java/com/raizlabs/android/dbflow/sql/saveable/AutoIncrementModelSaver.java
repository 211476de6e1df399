// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.saveable;

/** The saver of tables with an autoincrement key (ModelSaver handles the id). */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
}
