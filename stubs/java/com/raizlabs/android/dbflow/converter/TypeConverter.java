// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.converter;

/** Turns a model value into the value stored in its column, and back. */
public abstract class TypeConverter<DataClass, Model> {
    public abstract DataClass getDBValue(Model model);

    public abstract Model getModelValue(DataClass data);
}
