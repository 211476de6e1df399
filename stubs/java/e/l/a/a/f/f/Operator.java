// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/** Operator. */
public class Operator<T> extends p_2<T> {
    public Operator(NameAlias nameAlias) {
        super(nameAlias);
    }
}
