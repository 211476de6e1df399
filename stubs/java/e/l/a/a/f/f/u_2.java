// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Set;

/** Set; r = its assignments. */
public class u_2<T> extends Set<T> {
    public final q_2 r = (q_2) operatorGroup();

    public u_2(Query update, Class<T> table) {
        super(update, table);
    }

    @Override
    protected OperatorGroup newOperatorGroup() {
        return new q_2();
    }
}
