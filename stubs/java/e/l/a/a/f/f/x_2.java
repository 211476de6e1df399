// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.Update;

/** Update; p = the table. */
public class x_2<T> extends Update<T> {
    public final Class<T> p;

    public x_2(Class<T> table) {
        super(table);
        this.p = table;
    }
}
