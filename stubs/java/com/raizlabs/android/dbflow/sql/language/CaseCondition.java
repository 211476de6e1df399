// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** WHEN condition THEN value, inside a Case. */
public class CaseCondition<T> implements Query {
    protected final Case<T> caze;
    private final SQLOperator sqlOperator;
    private final Object whenValue;
    private Object thenValue;

    public CaseCondition(Case<T> caze, SQLOperator sqlOperator, Object whenValue) {
        this.caze = caze;
        this.sqlOperator = sqlOperator;
        this.whenValue = whenValue;
    }

    public Case<T> then(T value) {
        thenValue = value;
        return caze;
    }

    public Case<T> then(IProperty value) {
        thenValue = value;
        return caze;
    }

    protected Object thenValue() {
        return thenValue;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("WHEN ");
        if (sqlOperator != null) {
            builder.append(sqlOperator);
        } else {
            builder.appendValue(whenValue);
        }
        builder.append(" THEN ");
        Case.appendCaseValue(builder, thenValue());
    }
}
