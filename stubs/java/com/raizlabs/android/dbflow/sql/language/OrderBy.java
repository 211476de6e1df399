// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class OrderBy implements Query {
    private final NameAlias column;
    private boolean ascending;

    public OrderBy(NameAlias column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public static OrderBy fromProperty(IProperty property) {
        return new OrderBy(property.getNameAlias(), true);
    }

    public OrderBy ascending() {
        ascending = true;
        return this;
    }

    public OrderBy descending() {
        ascending = false;
        return this;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(column).append(ascending ? " ASC" : " DESC");
    }
}
