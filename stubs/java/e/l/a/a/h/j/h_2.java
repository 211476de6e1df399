// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h.j;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/** DatabaseWrapper; c = execSQL, b = beginTransaction, e = setTransactionSuccessful, a = endTransaction, f = rawQuery. */
public interface h_2 extends DatabaseWrapper {
    default void c(String query) {
        execSQL(query);
    }

    default void b() {
        beginTransaction();
    }

    default void e() {
        setTransactionSuccessful();
    }

    default void a() {
        endTransaction();
    }

    default FlowCursor f(String query, String[] selectionArgs) {
        return rawQuery(query, selectionArgs);
    }
}
