// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;

/** The event and table a Trigger fires on. */
public class TriggerMethod<T> {
    final Trigger trigger;
    final String event;
    final Class<T> onTable;

    TriggerMethod(Trigger trigger, String event, Class<T> onTable) {
        this.trigger = trigger;
        this.event = event;
        this.onTable = onTable;
    }

    public CompletedTrigger<T> begin(Query statement) {
        return new CompletedTrigger<>(this, statement);
    }
}
