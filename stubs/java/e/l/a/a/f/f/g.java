// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.Case;
import com.raizlabs.android.dbflow.sql.language.CaseCondition;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** CaseCondition, with its THEN as fields: o = its Case, q = a value, r = a column, s = whether r is used. */
public class g<T> extends CaseCondition<T> {
    public final f<T> o;
    public Object q;
    public IProperty r;
    public boolean s;

    public g(f<T> caze, SQLOperator operator, Object whenValue) {
        super(caze, operator, whenValue);
        this.o = caze;
    }

    @Override
    public Case<T> then(T value) {
        q = value;
        s = false;
        return o;
    }

    @Override
    public Case<T> then(IProperty value) {
        r = value;
        s = true;
        return o;
    }

    @Override
    protected Object thenValue() {
        return s ? r : q;
    }
}
