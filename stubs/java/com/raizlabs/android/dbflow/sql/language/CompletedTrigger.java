// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** A trigger with its statements; enable() creates it (once), disable() drops it. */
public class CompletedTrigger<T> implements Query {
    private final TriggerMethod<T> method;
    private final List<Query> statements = new ArrayList<>();

    CompletedTrigger(TriggerMethod<T> method, Query statement) {
        this.method = method;
        statements.add(statement);
    }

    public CompletedTrigger<T> and(Query statement) {
        statements.add(statement);
        return this;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("CREATE TRIGGER IF NOT EXISTS ").appendQuotedIfNeeded(method.trigger.name)
                .append(" ").append(method.trigger.timing).append(" ").append(method.event)
                .append(" ON ").append(FlowManager.getTableName(method.onTable)).append(" BEGIN ");
        for (Query statement : statements) builder.append(statement).append("; ");
        builder.append("END");
    }

    public void enable() {
        QueryBuilder builder = QueryBuilder.inline();
        appendTo(builder);
        FlowManager.getWritableDatabaseForTable(method.onTable).execSQL(builder.getQuery());
    }

    public void disable() {
        FlowManager.getWritableDatabaseForTable(method.onTable)
                .execSQL("DROP TRIGGER IF EXISTS " + QueryBuilder.quoteIfNeeded(method.trigger.name));
    }
}
