// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** A column or table name with an optional table prefix and an optional alias. */
public class NameAlias implements Query {
    private final String name;
    private final String aliasName;
    private final String tableName;
    private final boolean raw;

    protected NameAlias(Builder builder) {
        this.name = builder.name;
        this.aliasName = builder.aliasName;
        this.tableName = builder.tableName;
        this.raw = builder.raw;
    }

    protected NameAlias(NameAlias source) {
        this(source.newBuilder());
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static Builder rawBuilder(String name) {
        Builder builder = new Builder(name);
        builder.raw = true;
        return builder;
    }

    public static NameAlias of(String name) {
        return builder(name).build();
    }

    public String name() {
        return raw ? name : QueryBuilder.quoteIfNeeded(name);
    }

    public String nameRaw() {
        return QueryBuilder.stripQuotes(name);
    }

    public String tableName() {
        return tableName;
    }

    public String getAliasName() {
        return aliasName;
    }

    /** The name as a result column is called: the alias when there is one. */
    public String getNameAsKey() {
        return aliasName != null ? QueryBuilder.stripQuotes(aliasName) : nameRaw();
    }

    public Builder newBuilder() {
        Builder builder = new Builder(name).as(aliasName).withTable(tableName);
        builder.raw = raw;
        return builder;
    }

    /** The name, prefixed with its table: used in conditions and ordering. */
    @Override
    public void appendTo(QueryBuilder builder) {
        if (tableName != null) builder.appendQuotedIfNeeded(tableName).append(".");
        builder.append(name());
    }

    /** The name followed by its alias: used in result columns and FROM/JOIN. */
    public String getFullQuery() {
        return getQuery() + (aliasName != null ? " AS " + QueryBuilder.quoteIfNeeded(aliasName) : "");
    }

    @Override
    public String toString() {
        return getFullQuery();
    }

    public static class Builder {
        private final String name;
        private String aliasName;
        private String tableName;
        private boolean raw;

        public Builder(String name) {
            this.name = name;
        }

        public Builder as(String aliasName) {
            this.aliasName = aliasName;
            return this;
        }

        public Builder withTable(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public NameAlias build() {
            return new NameAlias(this);
        }
    }
}
