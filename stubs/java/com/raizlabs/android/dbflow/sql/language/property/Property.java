// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

import java.util.Collection;

/** A column of a table, with the conditions that compare it. */
public class Property<T> implements IProperty {
    public static final Property<String> ALL_PROPERTY = new Property<>(null, NameAlias.rawBuilder("*").build());

    protected final Class<?> table;
    protected NameAlias nameAlias;

    public Property(Class<?> table, String columnName) {
        this(table, NameAlias.builder(columnName).build());
    }

    public Property(Class<?> table, NameAlias nameAlias) {
        this.table = table;
        this.nameAlias = nameAlias;
    }

    protected Property(Property<?> source) {
        this(source.table, source.nameAlias);
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    protected Operator<T> getCondition() {
        return Operator.op(nameAlias);
    }

    public Operator<T> eq(T value) { return getCondition().eq(value); }
    public Operator<T> is(T value) { return getCondition().is(value); }
    public Operator<T> notEq(T value) { return getCondition().notEq(value); }
    public Operator<T> isNot(T value) { return getCondition().isNot(value); }
    public Operator<T> greaterThan(T value) { return getCondition().greaterThan(value); }
    public Operator<T> greaterThanOrEq(T value) { return getCondition().greaterThanOrEq(value); }
    public Operator<T> lessThan(T value) { return getCondition().lessThan(value); }
    public Operator<T> lessThanOrEq(T value) { return getCondition().lessThanOrEq(value); }
    public Operator<T> like(String value) { return getCondition().like(value); }
    public Operator<T> isNull() { return getCondition().isNull(); }
    public Operator<T> isNotNull() { return getCondition().isNotNull(); }
    public Operator<T> eq(IProperty property) { return getCondition().eq(property); }
    public Operator<T> is(IProperty property) { return getCondition().is(property); }
    public Operator<T> notEq(IProperty property) { return getCondition().notEq(property); }
    public Operator<T> isNot(IProperty property) { return getCondition().isNot(property); }
    public Operator.Between<T> between(T value) { return getCondition().between(value); }

    @SafeVarargs
    public final Operator.In<T> in(T first, T... rest) { return getCondition().in(first, rest); }
    public Operator.In<T> in(Collection<T> values) { return getCondition().in(values); }
    @SafeVarargs
    public final Operator.In<T> notIn(T first, T... rest) { return getCondition().notIn(first, rest); }
    public Operator.In<T> notIn(Collection<T> values) { return getCondition().notIn(values); }
    public Operator<T> in(Query subQuery) { return getCondition().in(subQuery); }
    public Operator<T> notIn(Query subQuery) { return getCondition().notIn(subQuery); }

    public OrderBy asc() { return new OrderBy(nameAlias, true); }
    public OrderBy desc() { return new OrderBy(nameAlias, false); }

    /** The same column under a result-column alias. */
    public Property<T> as(String aliasName) {
        return new Property<>(table, nameAlias.newBuilder().as(aliasName).build());
    }

    /** The same column prefixed with a table or its alias (for joins and trigger "old"/"new"). */
    public Property<T> withTable(NameAlias tableAlias) {
        return new Property<>(table, nameAlias.newBuilder().withTable(tableAlias.nameRaw()).build());
    }

    public Property<T> withTable() {
        // Returns the column unchanged, with no table prefix; DBFlow's withTable() prefixes the
        // column with the name of its own table.
        return this;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(nameAlias);
    }

    @Override
    public String toString() {
        return nameAlias.toString();
    }
}
