// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f.a0;

import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;

import e.l.a.a.f.f.p_2;

/** TypeConvertedProperty; c = eq (through the converter); a = TypeConverterGetter. */
public class c<T, V> extends TypeConvertedProperty<T, V> implements IProperty {
    public interface a extends TypeConverterGetter {
        e.l.a.a.c.h_2 a(Class<?> modelClass);

        @Override
        default com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> modelClass) {
            return a(modelClass);
        }
    }

    public c(Class<?> table, String columnName, boolean convertToDB, a getter) {
        super(table, columnName, convertToDB, getter);
    }

    @Override
    protected Operator<V> getCondition() {
        return new p_2<>(super.getCondition());
    }

    public p_2<V> c(V value) { return (p_2<V>) eq(value); }
    public p_2<V> k() { return (p_2<V>) isNull(); }
    public p_2<V> j() { return (p_2<V>) isNotNull(); }
}
