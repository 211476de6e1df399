// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

/** Operator, with its parts as fields: o = operation, p = value, t = whether a value is set. */
public class c<T> extends Operator<T> implements SQLOperator {
    public String o = "";
    public Object p;
    public boolean t;

    public c(NameAlias nameAlias) {
        super(nameAlias);
    }

    public c(Operator<?> source) {
        super(source);
        o = source.operation();
        p = source.value();
        t = source.isValueSet();
    }

    @Override
    protected Operator<T> assign(String operation, Object value) {
        o = operation;
        p = value;
        t = true;
        return this;
    }

    @Override
    protected Operator<T> assign(String operation) {
        o = operation;
        t = false;
        return this;
    }

    @Override
    public String operation() {
        return o;
    }

    @Override
    public Object value() {
        return p;
    }

    @Override
    public boolean isValueSet() {
        return t;
    }
}
