// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/** WHERE conditions, then ORDER BY, LIMIT and OFFSET. */
public class Where<T> extends BaseModelQueriable<T> {
    private final WhereBase<T> whereBase;
    private final OperatorGroup operatorGroup = newOperatorGroup().setUseParenthesis(false);
    private final List<IProperty> groupBy = new ArrayList<>();
    private final List<OrderBy> orderBys = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    public Where(WhereBase<T> whereBase, SQLOperator... conditions) {
        super(whereBase.getTable());
        this.whereBase = whereBase;
        operatorGroup.andAll(conditions);
    }

    protected OperatorGroup newOperatorGroup() {
        return new OperatorGroup();
    }

    public List<OrderBy> orderBys() {
        return orderBys;
    }

    public OperatorGroup operatorGroup() {
        return operatorGroup;
    }

    public WhereBase<T> getWhereBase() {
        return whereBase;
    }

    public Where<T> and(SQLOperator condition) {
        operatorGroup.and(condition);
        return this;
    }

    public Where<T> or(SQLOperator condition) {
        operatorGroup.or(condition);
        return this;
    }

    public Where<T> andAll(SQLOperator... conditions) {
        operatorGroup.andAll(conditions);
        return this;
    }

    public Where<T> groupBy(IProperty... properties) {
        for (IProperty property : properties) groupBy.add(property);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBys.add(new OrderBy(property.getNameAlias(), ascending));
        return this;
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orderBys.add(orderBy);
        return this;
    }

    public Where<T> orderByAll(List<OrderBy> orderBies) {
        orderBys.addAll(orderBies);
        return this;
    }

    public Where<T> limit(int count) {
        this.limit = count;
        return this;
    }

    public Where<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(whereBase);
        if (operatorGroup.size() > 0) builder.append(" WHERE ").append(operatorGroup);
        for (int i = 0; i < groupBy.size(); i++) {
            builder.append(i == 0 ? " GROUP BY " : ",").append(groupBy.get(i).getNameAlias());
        }
        for (int i = 0; i < orderBys.size(); i++) {
            builder.append(i == 0 ? " ORDER BY " : ",").append(orderBys.get(i));
        }
        if (limit > -1) builder.append(" LIMIT ").append(limit);
        if (offset > -1) builder.append(" OFFSET ").append(offset);
    }
}
