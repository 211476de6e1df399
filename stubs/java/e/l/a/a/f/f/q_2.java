// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;

/** OperatorGroup; E = add with a separator, A = and. */
public class q_2 extends OperatorGroup implements e.l.a.a.f.f.SQLOperator {
    public q_2 E(String separator, SQLOperator operator) {
        operator(separator, operator);
        return this;
    }

    public q_2 A(SQLOperator operator) {
        and(operator);
        return this;
    }
}
