// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

/** OrderBy. */
public class r_2 extends OrderBy {
    public r_2(NameAlias column, boolean ascending) {
        super(column, ascending);
    }
}
