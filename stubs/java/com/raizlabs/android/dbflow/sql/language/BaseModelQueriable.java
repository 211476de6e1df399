// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.RetrievalAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.List;

/** A statement on one table that can be run: rows come back through the adapter of the class asked for. */
public abstract class BaseModelQueriable<T> implements Query {
    protected final Class<T> table;

    protected BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    protected DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    public FlowCursor query() {
        return query(database());
    }

    public FlowCursor query(DatabaseWrapper database) {
        QueryBuilder builder = new QueryBuilder();
        appendTo(builder);
        return database.query(builder.getQuery(), builder.getArgs());
    }

    public List<T> queryList() {
        return queryCustomList(table);
    }

    public List<T> queryList(DatabaseWrapper database) {
        return FlowManager.getRetrievalAdapter(table).loadList(query(database));
    }

    public T querySingle() {
        return queryCustomSingle(table);
    }

    public T querySingle(DatabaseWrapper database) {
        return FlowManager.getRetrievalAdapter(table).loadSingle(query(database));
    }

    public <Q> List<Q> queryCustomList(Class<Q> modelClass) {
        RetrievalAdapter<Q> adapter = FlowManager.getRetrievalAdapter(modelClass);
        return adapter.loadList(query());
    }

    public <Q> Q queryCustomSingle(Class<Q> modelClass) {
        RetrievalAdapter<Q> adapter = FlowManager.getRetrievalAdapter(modelClass);
        return adapter.loadSingle(query());
    }

    public CursorResult<T> queryResults() {
        return new CursorResult<>(table, query());
    }

    /** COUNT(*) selects give their count; any other query counts its rows. */
    public long count(DatabaseWrapper database) {
        QueryBuilder builder = new QueryBuilder();
        appendTo(builder);
        String sql = builder.getQuery();
        if (!sql.startsWith("SELECT COUNT(*)")) sql = "SELECT COUNT(*) FROM (" + sql + ")";
        return database.queryLong(sql, builder.getArgs());
    }

    public long count() {
        return count(database());
    }

    public long longValue() {
        return count();
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    public boolean hasData() {
        return hasData(database());
    }

    public void execute(DatabaseWrapper database) {
        QueryBuilder builder = new QueryBuilder();
        appendTo(builder);
        database.execSQL(builder.getQuery(), builder.getArgs());
    }

    public void execute() {
        execute(database());
    }

    public long executeUpdateDelete(DatabaseWrapper database) {
        QueryBuilder builder = new QueryBuilder();
        appendTo(builder);
        // No table-change notification goes out here, while DBFlow notifies the table's listeners
        // when the statement changes rows.
        return database.executeUpdateDelete(builder.getQuery(), builder.getArgs());
    }

    public long executeUpdateDelete() {
        return executeUpdateDelete(database());
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
