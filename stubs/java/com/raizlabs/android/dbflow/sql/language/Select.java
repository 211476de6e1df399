// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** SELECT [DISTINCT] columns (all when none are given), or SELECT COUNT(*). */
public class Select implements Query {
    private final IProperty[] properties;
    private boolean distinct;
    private boolean count;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public static Select countOf(IProperty... properties) {
        return new Select(properties).counting();
    }

    protected Select counting() {
        count = true;
        return this;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("SELECT ");
        if (count) {
            // The given properties are ignored here, so COUNT(*) counts every row; DBFlow's
            // selectCountOf writes COUNT of the given columns, which skips rows where they are
            // null.
            builder.append("COUNT(*)");
        } else {
            if (distinct) builder.append("DISTINCT ");
            if (properties == null || properties.length == 0) builder.append("*");
            for (int i = 0; properties != null && i < properties.length; i++) {
                if (i > 0) builder.append(",");
                properties[i].appendAsColumn(builder);
            }
        }
        builder.append(" ");
    }
}
