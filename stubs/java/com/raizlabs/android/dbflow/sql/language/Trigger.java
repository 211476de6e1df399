// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

/** CREATE TRIGGER name BEFORE|AFTER|INSTEAD OF ... */
public class Trigger {
    final String name;
    String timing = "";

    private Trigger(String name) {
        this.name = name;
    }

    public static Trigger create(String name) {
        return new Trigger(name);
    }

    public Trigger before() {
        timing = "BEFORE";
        return this;
    }

    public Trigger after() {
        timing = "AFTER";
        return this;
    }

    public Trigger insteadOf() {
        timing = "INSTEAD OF";
        return this;
    }

    public <T> TriggerMethod<T> deleteOn(Class<T> table) {
        return new TriggerMethod<>(this, "DELETE", table);
    }

    public <T> TriggerMethod<T> insertOn(Class<T> table) {
        return new TriggerMethod<>(this, "INSERT", table);
    }

    public <T> TriggerMethod<T> updateOn(Class<T> table) {
        return new TriggerMethod<>(this, "UPDATE", table);
    }
}
