// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.c;

import com.raizlabs.android.dbflow.converter.TypeConverter;

/** TypeConverter; a = getDBValue, c = getModelValue. */
public abstract class h_2<DataClass, Model> extends TypeConverter<DataClass, Model> {
    public abstract DataClass a(Model model);

    public abstract Model c(DataClass data);

    @Override
    public DataClass getDBValue(Model model) {
        return a(model);
    }

    @Override
    public Model getModelValue(DataClass data) {
        return c(data);
    }
}
