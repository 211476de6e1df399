// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.structure;

/** A model read from a custom query; it has no table of its own. */
public class BaseQueryModel {
}
