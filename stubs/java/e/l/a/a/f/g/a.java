// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.g;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/** AlterTableMigration; c = onPreMigrate, d = addColumn. */
public class a<T> extends AlterTableMigration<T> {
    public a(Class<T> table) {
        super(table);
    }

    public void c() {
    }

    @Override
    public void onPreMigrate() {
        c();
    }

    public a<T> d(SQLiteType type, String columnName) {
        addColumn(type, columnName);
        return this;
    }
}
