// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** SET column=value, ... after an UPDATE. */
public class Set<T> extends BaseModelQueriable<T> implements WhereBase<T> {
    private final Query update;
    private final OperatorGroup operatorGroup = newOperatorGroup().setUseParenthesis(false).setAllCommaSeparator(true);

    public Set(Query update, Class<T> table) {
        super(table);
        this.update = update;
    }

    protected OperatorGroup newOperatorGroup() {
        return new OperatorGroup();
    }

    public OperatorGroup operatorGroup() {
        return operatorGroup;
    }

    public Set<T> conditions(SQLOperator... conditions) {
        operatorGroup.andAll(conditions);
        return this;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(update).append(" SET ").append(operatorGroup);
    }

}
