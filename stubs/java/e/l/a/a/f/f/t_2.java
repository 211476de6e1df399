// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** Select. */
public class t_2 extends com.raizlabs.android.dbflow.sql.language.Select {
    public t_2(IProperty... properties) {
        super(properties);
    }

    /** SELECT COUNT(*) */
    public static t_2 counted() {
        t_2 select = new t_2();
        select.counting();
        return select;
    }
}
