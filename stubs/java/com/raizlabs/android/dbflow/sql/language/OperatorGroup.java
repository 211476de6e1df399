// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined by AND/OR; each one is preceded by its own separator. Nested groups are parenthesised. */
public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();
    private boolean useParenthesis = true;
    private boolean allCommaSeparated;

    public OperatorGroup() {
    }

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public static OperatorGroup clause(SQLOperator... operators) {
        return new OperatorGroup().andAll(operators);
    }

    public static OperatorGroup nonGroupingClause() {
        return new OperatorGroup().setUseParenthesis(false);
    }

    public OperatorGroup setUseParenthesis(boolean useParenthesis) {
        this.useParenthesis = useParenthesis;
        return this;
    }

    public OperatorGroup setAllCommaSeparator(boolean allCommaSeparated) {
        this.allCommaSeparated = allCommaSeparated;
        return this;
    }

    public OperatorGroup operator(String separator, SQLOperator operator) {
        if (operator != null) {
            separators.add(separator);
            conditions.add(operator);
        }
        return this;
    }

    public OperatorGroup and(SQLOperator operator) {
        return operator("AND", operator);
    }

    public OperatorGroup or(SQLOperator operator) {
        return operator("OR", operator);
    }

    public OperatorGroup andAll(SQLOperator... operators) {
        for (SQLOperator operator : operators) and(operator);
        return this;
    }

    public OperatorGroup orAll(SQLOperator... operators) {
        for (SQLOperator operator : operators) or(operator);
        return this;
    }

    /**
     * Only conditions that are not empty nested groups are counted here, so a group holding
     * nothing but empty groups has size 0; DBFlow's own OperatorGroup counts every condition added
     * to it.
     */
    public int size() {
        int size = 0;
        for (SQLOperator condition : conditions) {
            if (!(condition instanceof OperatorGroup) || ((OperatorGroup) condition).size() > 0) size++;
        }
        return size;
    }

    /** Empty nested groups are left out. */
    @Override
    public void appendTo(QueryBuilder builder) {
        if (useParenthesis && size() > 0) builder.append("(");
        boolean first = true;
        for (int i = 0; i < conditions.size(); i++) {
            SQLOperator condition = conditions.get(i);
            if (condition instanceof OperatorGroup && ((OperatorGroup) condition).size() == 0) continue;
            if (!first) builder.append(allCommaSeparated ? "," : " " + separators.get(i) + " ");
            builder.append(condition);
            first = false;
        }
        if (useParenthesis && size() > 0) builder.append(")");
    }
}
