// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** One comparison of a column with a value, another column, a list or a subquery. */
public class Operator<T> implements SQLOperator {
    protected final NameAlias nameAlias;
    protected String operation = "";
    protected Object value;
    protected boolean valueSet;
    protected TypeConverter converter;

    public Operator(NameAlias nameAlias) {
        this.nameAlias = nameAlias;
    }

    public Operator(NameAlias nameAlias, TypeConverter converter) {
        this.nameAlias = nameAlias;
        this.converter = converter;
    }

    protected Operator(Operator<?> source) {
        this.nameAlias = source.nameAlias;
        this.operation = source.operation;
        this.value = source.value;
        this.valueSet = source.valueSet;
        this.converter = source.converter;
    }

    public static <T> Operator<T> op(NameAlias nameAlias) {
        return new Operator<>(nameAlias);
    }

    public NameAlias nameAlias() {
        return nameAlias;
    }

    public String operation() {
        return operation;
    }

    public Object value() {
        return value;
    }

    public boolean isValueSet() {
        return valueSet;
    }

    protected Operator<T> assign(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        this.valueSet = true;
        return this;
    }

    protected Operator<T> assign(String operation) {
        this.operation = operation;
        this.valueSet = false;
        return this;
    }

    public Operator<T> eq(T value) { return assign("=", value); }
    public Operator<T> is(T value) { return assign("=", value); }
    public Operator<T> notEq(T value) { return assign("!=", value); }
    public Operator<T> isNot(T value) { return assign("!=", value); }
    public Operator<T> greaterThan(T value) { return assign(">", value); }
    public Operator<T> greaterThanOrEq(T value) { return assign(">=", value); }
    public Operator<T> lessThan(T value) { return assign("<", value); }
    public Operator<T> lessThanOrEq(T value) { return assign("<=", value); }
    public Operator<T> like(String value) { return assign(" LIKE ", value); }
    public Operator<T> isNull() { return assign(" IS NULL"); }
    public Operator<T> isNotNull() { return assign(" IS NOT NULL"); }
    public Operator<T> eq(IProperty property) { return assign("=", property); }
    public Operator<T> is(IProperty property) { return assign("=", property); }
    public Operator<T> notEq(IProperty property) { return assign("!=", property); }
    public Operator<T> isNot(IProperty property) { return assign("!=", property); }

    public Between<T> between(T value) {
        return new Between<>(this, value);
    }

    @SafeVarargs
    public final In<T> in(T first, T... rest) {
        return new In<>(this, first, rest, true);
    }

    public In<T> in(Collection<T> values) {
        return new In<>(this, values, true);
    }

    @SafeVarargs
    public final In<T> notIn(T first, T... rest) {
        return new In<>(this, first, rest, false);
    }

    public In<T> notIn(Collection<T> values) {
        return new In<>(this, values, false);
    }

    public Operator<T> in(Query subQuery) {
        return assign(" IN ", subQuery);
    }

    public Operator<T> notIn(Query subQuery) {
        return assign(" NOT IN ", subQuery);
    }

    /** The value as it is stored: through the column's converter when it has one. */
    @SuppressWarnings("unchecked")
    protected Object dbValue(Object value) {
        if (converter != null && value != null && !(value instanceof IProperty) && !(value instanceof Query)) {
            return converter.getDBValue(value);
        }
        return value;
    }

    protected void appendValue(QueryBuilder builder, Object value) {
        if (value instanceof IProperty) {
            builder.append((IProperty) value);
        } else {
            builder.appendValue(dbValue(value));
        }
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(nameAlias).append(operation());
        if (isValueSet()) appendValue(builder, value());
    }

    /** column BETWEEN low AND high */
    public static class Between<T> implements SQLOperator {
        private final Operator<T> operator;
        private final T low;
        private T high;

        public Between(Operator<T> operator, T low) {
            this.operator = operator;
            this.low = low;
        }

        public Between<T> and(T high) {
            this.high = high;
            return this;
        }

        @Override
        public void appendTo(QueryBuilder builder) {
            builder.append(operator.nameAlias).append(" BETWEEN ");
            operator.appendValue(builder, low);
            builder.append(" AND ");
            operator.appendValue(builder, high);
        }
    }

    /** column [NOT] IN (values) */
    public static class In<T> implements SQLOperator {
        private final Operator<T> operator;
        private final List<T> values = new ArrayList<>();
        private final boolean isIn;

        public In(Operator<T> operator, T first, T[] rest, boolean isIn) {
            this.operator = operator;
            this.isIn = isIn;
            values.add(first);
            values.addAll(Arrays.asList(rest));
        }

        public In(Operator<T> operator, Collection<T> values, boolean isIn) {
            this.operator = operator;
            this.isIn = isIn;
            this.values.addAll(values);
        }

        public In<T> and(T value) {
            values.add(value);
            return this;
        }

        @Override
        public void appendTo(QueryBuilder builder) {
            builder.append(operator.nameAlias).append(isIn ? " IN (" : " NOT IN (");
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) builder.append(",");
                operator.appendValue(builder, values.get(i));
            }
            builder.append(")");
        }
    }
}
