// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h;

import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/** QueryModelAdapter; c = getModelClass, g = newInstance, f = loadFromCursor. */
public abstract class g<T> extends QueryModelAdapter<T> {
    public g(e.l.a.a.b.c databaseDefinition) {
        super(databaseDefinition);
    }

    public abstract Class<T> c();

    public abstract T g();

    public abstract void f(e.l.a.a.h.j.i cursor, T model);

    @Override
    public Class<T> getModelClass() {
        return c();
    }

    @Override
    public T newInstance() {
        return g();
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, T model) {
        f((e.l.a.a.h.j.i) cursor, model);
    }
}
