// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.ArrayList;
import java.util.List;

/** CASE [column] WHEN ... THEN ... [ELSE ...] END, usable as a result column. */
public class Case<T> implements Query {
    private final IProperty caseColumn;
    private final List<CaseCondition<T>> conditions = new ArrayList<>();
    private Object elseValue;
    private boolean elseSet;

    public Case() {
        this(null);
    }

    public Case(IProperty caseColumn) {
        this.caseColumn = caseColumn;
    }

    protected CaseCondition<T> newCondition(SQLOperator operator, Object whenValue) {
        return new CaseCondition<>(this, operator, whenValue);
    }

    public CaseCondition<T> when(SQLOperator operator) {
        // DBFlow throws IllegalStateException when a Case that has a case column is given an
        // operator condition, while this stub accepts it.
        CaseCondition<T> condition = newCondition(operator, null);
        conditions.add(condition);
        return condition;
    }

    public CaseCondition<T> when(T whenValue) {
        // DBFlow throws IllegalStateException when a Case that has no case column is given a plain
        // value, while this stub accepts it.
        CaseCondition<T> condition = newCondition(null, whenValue);
        conditions.add(condition);
        return condition;
    }

    public Case<T> _else(T elseValue) {
        this.elseValue = elseValue;
        this.elseSet = true;
        return this;
    }

    public Case<T> _else(IProperty elseProperty) {
        this.elseValue = elseProperty;
        this.elseSet = true;
        return this;
    }

    protected boolean hasElse() {
        return elseSet;
    }

    protected Object elseValue() {
        return elseValue;
    }

    public Property<Case<T>> end() {
        return end(null);
    }

    /** The whole CASE as a result column named columnName. */
    public Property<Case<T>> end(String columnName) {
        Case<T> caze = this;
        NameAlias.Builder alias = NameAlias.rawBuilder("CASE");
        if (columnName != null) alias.as(columnName);
        return new Property<Case<T>>(null, alias.build()) {
            @Override
            public void appendTo(QueryBuilder builder) {
                caze.appendTo(builder);
            }

            @Override
            public void appendAsColumn(QueryBuilder builder) {
                caze.appendTo(builder);
                if (columnName != null) builder.append(" AS ").appendQuotedIfNeeded(columnName);
            }
        };
    }

    static void appendCaseValue(QueryBuilder builder, Object value) {
        if (value instanceof Query && !(value instanceof QueryBuilder)) {
            builder.append(value);
        } else if (value instanceof QueryBuilder) {
            builder.append("(").append(value).append(")");
        } else {
            builder.appendValue(value);
        }
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("CASE");
        if (caseColumn != null) builder.append(" ").append(caseColumn);
        for (CaseCondition<T> condition : conditions) builder.append(" ").append(condition);
        if (hasElse()) {
            builder.append(" ELSE ");
            appendCaseValue(builder, elseValue());
        }
        builder.append(" END");
    }
}
