// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/** Operator. */
public class p_2<T> extends c<T> {
    public p_2(NameAlias nameAlias) {
        super(nameAlias);
    }

    public p_2(com.raizlabs.android.dbflow.sql.language.Operator<?> source) {
        super(source);
    }
}
