// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.Query;

/** From. */
public class From<T> extends k_2<T> {
    public From(Query queryBase, Class<T> table) {
        super(queryBase, table);
    }
}
