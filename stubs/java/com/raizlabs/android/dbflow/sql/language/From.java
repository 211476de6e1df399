// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/** FROM table [AS alias] [joins], after a SELECT or DELETE. */
public class From<T> extends BaseModelQueriable<T> implements WhereBase<T> {
    private final Query queryBase;
    private String alias;
    private final List<Join<?, T>> joins = new ArrayList<>();

    public From(Query queryBase, Class<T> table) {
        super(table);
        this.queryBase = queryBase;
    }

    public From<T> as(String alias) {
        this.alias = alias;
        return this;
    }

    protected <J> Join<J, T> newJoin(Class<J> table, Join.JoinType joinType) {
        return new Join<>(this, table, joinType);
    }

    public <J> Join<J, T> join(Class<J> table, Join.JoinType joinType) {
        Join<J, T> join = newJoin(table, joinType);
        joins.add(join);
        return join;
    }

    public <J> Join<J, T> leftOuterJoin(Class<J> table) {
        return join(table, Join.JoinType.LEFT_OUTER);
    }

    public <J> Join<J, T> innerJoin(Class<J> table) {
        return join(table, Join.JoinType.INNER);
    }

    public <J> Join<J, T> crossJoin(Class<J> table) {
        return join(table, Join.JoinType.CROSS);
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    public Where<T> where() {
        return new Where<>(this);
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return where().orderBy(orderBy);
    }

    public Where<T> limit(int count) {
        return where().limit(count);
    }

    public Where<T> offset(int offset) {
        return where().offset(offset);
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(queryBase).append("FROM ").append(FlowManager.getTableName(table));
        if (alias != null) builder.append(" AS ").appendQuotedIfNeeded(alias);
        // Joins are written after any query base here, including a DELETE; DBFlow's From writes
        // its joins only when the query base is a SELECT.
        for (Join<?, T> join : joins) builder.append(" ").append(join);
    }
}
