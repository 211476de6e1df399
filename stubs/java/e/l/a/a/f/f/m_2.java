// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;

/** Join; a = as, b = on. */
public class m_2<T, F> extends Join<T, F> {
    public m_2(From<F> from, Class<T> table, JoinType type) {
        super(from, table, type);
    }

    public m_2<T, F> a(String alias) { as(alias); return this; }
    public k_2<F> b(SQLOperator... conditions) { return (k_2<F>) on(conditions); }
}
