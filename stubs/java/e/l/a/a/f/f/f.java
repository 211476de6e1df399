// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.Case;
import com.raizlabs.android.dbflow.sql.language.CaseCondition;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/** Case, with its ELSE as fields: q = the value, r = whether it is set; h = when, a = _else, b/c = end. */
public class f<T> extends Case<T> {
    public Object q;
    public boolean r;

    public f() {
    }

    @Override
    protected CaseCondition<T> newCondition(SQLOperator operator, Object whenValue) {
        return new g<>(this, operator, whenValue);
    }

    @Override
    public Case<T> _else(T elseValue) {
        q = elseValue;
        r = true;
        return this;
    }

    @Override
    public Case<T> _else(IProperty elseProperty) {
        q = elseProperty;
        r = true;
        return this;
    }

    @Override
    protected boolean hasElse() {
        return r;
    }

    @Override
    protected Object elseValue() {
        return q;
    }

    public g<T> h(SQLOperator operator) { return (g<T>) when(operator); }
    /**
     * Takes any Object as the ELSE, where DBFlow's Case only offers _else with the case's value
     * type or an IProperty; it sets the same two fields as both _else overloads.
     */
    public f<T> a(Object elseValue) { q = elseValue; r = true; return this; }
    public e.l.a.a.f.f.a0.b<Case<T>> b() { return c(null); }

    public e.l.a.a.f.f.a0.b<Case<T>> c(String columnName) {
        Property<Case<T>> caseColumn = end(columnName);
        return new e.l.a.a.f.f.a0.b<Case<T>>(caseColumn) {
            @Override
            public void appendTo(com.raizlabs.android.dbflow.sql.QueryBuilder builder) {
                caseColumn.appendTo(builder);
            }

            @Override
            public void appendAsColumn(com.raizlabs.android.dbflow.sql.QueryBuilder builder) {
                caseColumn.appendAsColumn(builder);
            }
        };
    }
}
