// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.WhereBase;

/** Where. */
public class Where<T> extends y<T> {
    public Where(WhereBase<T> whereBase, SQLOperator... conditions) {
        super(whereBase, conditions);
    }
}
