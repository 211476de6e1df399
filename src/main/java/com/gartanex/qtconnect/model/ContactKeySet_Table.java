package com.gartanex.qtconnect.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps ContactKeySet to the contact_key_set table, whose only key is qt_pin; the column
 * current_peer_signature_cert is filled from getKeySetData.
 */
public final class ContactKeySet_Table extends ModelAdapter<ContactKeySet> {

    /**
     * Column {@code qt_pin}, the primary key of the table.
     */
    public static final Property<String> qt_pin = new Property<String>(ContactKeySet.class,
            "qt_pin");

    /**
     * Column {@code current_peer_signature_cert}.
     */
    public static final Property<String> current_peer_signature_cert = new Property<String>(ContactKeySet.class,
            "current_peer_signature_cert");

    /**
     * All {@link Property} that should be included in this Model
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{qt_pin, current_peer_signature_cert};

    /**
     * Creates a table wrapper to perform SQL commands related to {@link ContactKeySet} with a
     * specific {@link DatabaseDefinition}.
     *
     * @param databaseDefinition Database that holds the table.
     */
    public ContactKeySet_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * @return The {@link Property} for the given column name.
     */
    @Override
    public final Property getProperty(String name) {
        // Names are compared in backtick-quoted form, so qt_pin and `qt_pin` both match; any other
        // name throws.
        String columnName = QueryBuilder.quoteIfNeeded(name);
        switch (columnName) {
            case "`qt_pin`":
                return qt_pin;

            case "`current_peer_signature_cert`":
                return current_peer_signature_cert;

            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * @return The SQL table name for this {@link ContactKeySet}
     */
    @Override
    public final String getTableName() {
        return "`contact_key_set`";
    }

    /**
     * Updates the {@link DatabaseStatement} with the specified {@link ContactKeySet}'s values.
     *
     * @param databaseStatement The statement.
     * @param model             Our model to bind.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, ContactKeySet model, int start) {
        // A null pin is stored as an empty string, so every model with a null pin maps to the same
        // key "".
        if (model.getQtPin() != null) {
            // Indexes are 1-based and offset by start, so with start 0 the pin binds at 1 and the
            // certificate at 2, matching getCompiledStatementQuery.
            databaseStatement.bindString(start + 1, model.getQtPin());
        } else {
            databaseStatement.bindString(start + 1, "");
        }

        // The certificate may be null and is then stored as SQL NULL.
        databaseStatement.bindStringOrNull(start + 2, model.getKeySetData()
        );
    }

    /**
     * Puts the specified {@link ContactKeySet}'s values into the {@link ContentValues}.
     *
     * @param values The values to fill.
     * @param model  Our model to bind.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, ContactKeySet model) {
        // Uses the same empty-string rule for a null pin as the statement bindings, so both insert
        // paths write the same key.
        values.put("`qt_pin`", model.getQtPin() != null ? model.getQtPin() : "");
        values.put("`current_peer_signature_cert`", model.getKeySetData()
        );
    }

    /**
     * Binds to a update {@link DatabaseStatement}.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, ContactKeySet model) {
        if (model.getQtPin() != null) {
            databaseStatement.bindString(1, model.getQtPin());
        } else {
            databaseStatement.bindString(1, "");
        }

        databaseStatement.bindStringOrNull(2, model.getKeySetData()
        );
        // Index 3 is the WHERE placeholder of getUpdateStatementQuery, so the row is matched on
        // the same pin written at index 1. The bind order must follow the placeholder order of
        // that query.
        if (model.getQtPin() != null) {
            databaseStatement.bindString(3, model.getQtPin());
        } else {
            databaseStatement.bindString(3, "");
        }
    }

    /**
     * Binds the primary key of the specified {@link ContactKeySet} to a delete {@link DatabaseStatement}.
     *
     * @param databaseStatement The statement.
     * @param model             Our model to bind.
     */
    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, ContactKeySet model) {
        if (model.getQtPin() != null) {
            databaseStatement.bindString(1, model.getQtPin());
        } else {
            databaseStatement.bindString(1, "");
        }

    }

    /**
     * Loads a row from the DB into the model
     *
     * @param model  Our model to load.
     * @param cursor The cursor with the data.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, ContactKeySet model) {
        // A NULL or absent pin column loads as ""; a NULL certificate loads as null.
        model.setQtPin(cursor.getStringOrDefault("qt_pin", ""));
        model.setKeySetData(cursor.getStringOrDefault("current_peer_signature_cert"));
    }

    /**
     * @param model    The model we check whether it exists in the DB.
     * @param wrapper The DB wrapped we query.
     * @return true if the {@link ContactKeySet} exists in the DB.
     */
    @Override
    public final boolean exists(ContactKeySet model, DatabaseWrapper wrapper) {
        // Counts rows whose pin equals the model's pin and reports whether any exist.
        return SQLite.selectCountOf()
                .from(ContactKeySet.class)
                .where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    /**
     * Creates a {@link OperatorGroup} to match the specified model based on its primary key column.
     *
     * @return The operator group to retrieve by primary key
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(ContactKeySet model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(qt_pin.eq(model.getQtPin()));
        return clause;
    }

    /**
     * @return A new {@link ContactKeySet}.
     */
    @Override
    public final ContactKeySet newInstance() {
        return new ContactKeySet();
    }

    /**
     * @return All column properties of this table.
     */
    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * @return The SQLite CREATE TABLE statement to generate the table via raw sql.
     */
    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation a no-op and leaves an existing table and its rows
        // unchanged.
        return "CREATE TABLE IF NOT EXISTS `contact_key_set`(`qt_pin` TEXT, `current_peer_signature_cert` TEXT, PRIMARY KEY(`qt_pin`))";
    }

    /**
     * @return The SQL UPDATE query.
     */
    @Override
    public final String getUpdateStatementQuery() {
        // Rewrites the key as well, with the old pin in the WHERE clause, so placeholders run pin,
        // certificate, pin.
        return "UPDATE `contact_key_set` SET `qt_pin`=?,`current_peer_signature_cert`=? WHERE `qt_pin`=?";
    }

    /**
     * @return The SQL INSERT INTO query.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `contact_key_set`(`qt_pin`,`current_peer_signature_cert`) VALUES (?,?)";
    }

    /**
     * @return The SQL DELETE FROM query.
     */
    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `contact_key_set` WHERE `qt_pin`=?";
    }

    /**
     * @return The model {@link Class} that this adapter reflects upon.
     */
    @Override
    public final Class getModelClass() {
        return ContactKeySet.class;
    }
}
