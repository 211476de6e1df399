// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** [LEFT OUTER|INNER|CROSS] JOIN table [AS alias] [ON conditions]. */
public class Join<T, F> implements Query {
    public enum JoinType {
        LEFT_OUTER("LEFT OUTER"), INNER("INNER"), CROSS("CROSS"), NATURAL("NATURAL");

        final String sql;

        JoinType(String sql) {
            this.sql = sql;
        }
    }

    private final From<F> from;
    private final Class<T> table;
    private final JoinType type;
    private String alias;
    private OperatorGroup onGroup;

    public Join(From<F> from, Class<T> table, JoinType type) {
        this.from = from;
        this.table = table;
        this.type = type;
    }

    public Class<T> getTable() {
        return table;
    }

    public Join<T, F> as(String alias) {
        this.alias = alias;
        return this;
    }

    public From<F> on(SQLOperator... conditions) {
        onGroup = OperatorGroup.nonGroupingClause().andAll(conditions);
        return from;
    }

    public From<F> end() {
        return from;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(type.sql).append(" JOIN ").append(FlowManager.getTableName(table));
        if (alias != null) builder.append(" AS ").appendQuotedIfNeeded(alias);
        // ON is written for NATURAL joins too in this stub; DBFlow's Join leaves the ON clause out
        // when the join type is NATURAL.
        if (onGroup != null && onGroup.size() > 0) builder.append(" ON ").append(onGroup);
    }
}
