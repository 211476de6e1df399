// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f.a0;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import e.l.a.a.f.f.o_2;
import e.l.a.a.f.f.p_2;

/**
 * Property; c = eq, b = eq(column), h = is, k = isNull, j = isNotNull, o = notEq, n = isNot,
 * g = greaterThan, p = in, q = withTable, a = as, l = getNameAlias, e = a bare condition.
 */
public class b<T> extends Property<T> implements IProperty {
    public b(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public b(Class<?> table, NameAlias nameAlias) {
        super(table, nameAlias);
    }

    public b(Property<?> source) {
        super(source);
    }

    @Override
    protected Operator<T> getCondition() {
        return new p_2<>(nameAlias);
    }

    public e.l.a.a.f.f.c<T> e() { return (e.l.a.a.f.f.c<T>) getCondition(); }
    public p_2<T> c(T value) { return (p_2<T>) eq(value); }
    public p_2<T> b(com.raizlabs.android.dbflow.sql.language.property.IProperty column) { return (p_2<T>) eq(column); }
    public p_2<T> h(T value) { return (p_2<T>) is(value); }
    public p_2<T> k() { return (p_2<T>) isNull(); }
    public p_2<T> j() { return (p_2<T>) isNotNull(); }
    public p_2<T> o(T value) { return (p_2<T>) notEq(value); }
    public p_2<T> n(T value) { return (p_2<T>) isNot(value); }
    public p_2<T> g(T value) { return (p_2<T>) greaterThan(value); }
    @SafeVarargs
    public final Operator.In<T> p(T first, T... rest) { return in(first, rest); }
    public b<T> q(NameAlias tableAlias) { return new b<>(withTable(tableAlias)); }
    public b<T> a(String aliasName) { return new b<>(as(aliasName)); }
    public o_2 l() { return new o_2(getNameAlias()); }
}
