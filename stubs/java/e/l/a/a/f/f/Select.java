// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** Select. */
public class Select extends t_2 {
    public Select(IProperty... properties) {
        super(properties);
    }
}
