// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.sql;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.data.Blob;

import java.util.ArrayList;
import java.util.List;

/** SQL text plus the values bound to its '?' placeholders. */
public class QueryBuilder implements Query {
    private final StringBuilder query = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    /** Trigger bodies take no parameters: values are written as SQL literals there. */
    private boolean inline;

    public QueryBuilder() {
    }

    public QueryBuilder(Object object) {
        append(object);
    }

    public static QueryBuilder inline() {
        QueryBuilder builder = new QueryBuilder();
        builder.inline = true;
        return builder;
    }

    public QueryBuilder append(Object object) {
        if (object instanceof Query) {
            ((Query) object).appendTo(this);
        } else {
            query.append(object);
        }
        return this;
    }

    public QueryBuilder appendValue(Object value) {
        if (value instanceof Query) {
            query.append('(');
            ((Query) value).appendTo(this);
            query.append(')');
            return this;
        }
        if (value instanceof Blob) {
            value = ((Blob) value).getBlob();
        } else if (value instanceof Boolean) {
            value = ((Boolean) value) ? 1L : 0L;
        }
        // Outside inline mode this stub writes '?' and binds the value, while DBFlow's
        // QueryBuilder only builds text, with every value written in as a literal.
        if (!inline) {
            query.append('?');
            args.add(value);
        } else if (value == null) {
            query.append("NULL");
        } else if (value instanceof Number) {
            query.append(value);
        } else if (value instanceof byte[]) {
            query.append("X'");
            for (byte b : (byte[]) value) query.append(String.format("%02X", b));
            query.append('\'');
        } else {
            query.append(DatabaseUtils.sqlEscapeString(value.toString()));
        }
        return this;
    }

    public QueryBuilder appendQuotedIfNeeded(String name) {
        query.append(quoteIfNeeded(name));
        return this;
    }

    public static String quote(String name) {
        return "`" + name.replace(".", "`.`") + "`";
    }

    public static boolean isQuoted(String name) {
        return name.startsWith("`") && name.endsWith("`");
    }

    public static String quoteIfNeeded(String name) {
        return name == null || name.equals("*") || isQuoted(name) ? name : quote(name);
    }

    public static String stripQuotes(String name) {
        return name != null && isQuoted(name) && name.length() > 1 ? name.substring(1, name.length() - 1) : name;
    }

    public Object[] getArgs() {
        return args.toArray();
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.query.append(query);
        builder.args.addAll(args);
    }

    @Override
    public String getQuery() {
        return query.toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
