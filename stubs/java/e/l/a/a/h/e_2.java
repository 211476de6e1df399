// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import e.l.a.a.f.f.q_2;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.h_2;
import e.l.a.a.h.j.i;

/**
 * ModelAdapter: a = exists, c = getModelClass, d = getPrimaryConditionClause, f = loadFromCursor,
 * g = newInstance, h/i/j/k = bind delete/insert/statement/update, l = createSingleModelSaver,
 * o = getAutoIncrementingId, p = getCompiledStatementQuery, q = getCreationQuery,
 * r = getDeleteStatementQuery, t = getInsertStatementQuery, v = getTableName,
 * x = getUpdateStatementQuery, C = updateAutoIncrement, A = insert, m = delete.
 */
public abstract class e_2<T> extends ModelAdapter<T> {
    public e_2(e.l.a.a.b.c databaseDefinition) {
        super(databaseDefinition);
    }

    public abstract boolean a(T model, h_2 wrapper);

    public abstract Class<T> c();

    public abstract q_2 d(T model);

    public abstract void f(i cursor, T model);

    public abstract T g();

    public abstract void h(g statement, T model);

    public abstract void i(g statement, T model, int start);

    public void j(g statement, T model) {
        i(statement, model, 0);
    }

    public abstract void k(g statement, T model);

    public e.l.a.a.f.i.c<T> l() {
        return new e.l.a.a.f.i.c<>();
    }

    /**
     * Gives null for every model unless a subclass overrides it, where DBFlow 4's ModelAdapter
     * throws InvalidDBConfiguration when getAutoIncrementingId is not overridden.
     */
    public Number o(T model) {
        return null;
    }

    public abstract String p();

    public abstract String q();

    public abstract String r();

    public String t() {
        return p();
    }

    public abstract String v();

    public abstract String x();

    public void C(T model, Number id) {
    }

    public long A(T model, DatabaseWrapper wrapper) {
        return insert(model, wrapper);
    }

    public boolean m(T model, DatabaseWrapper wrapper) {
        return delete(model, wrapper);
    }

    @Override public boolean exists(T model, DatabaseWrapper wrapper) { return a(model, (h_2) wrapper); }
    @Override public Class<T> getModelClass() { return c(); }
    @Override public OperatorGroup getPrimaryConditionClause(T model) { return d(model); }
    @Override public void loadFromCursor(FlowCursor cursor, T model) { f((i) cursor, model); }
    @Override public T newInstance() { return g(); }
    @Override public void bindToDeleteStatement(DatabaseStatement statement, T model) { h((g) statement, model); }
    @Override public void bindToInsertStatement(DatabaseStatement statement, T model, int start) { i((g) statement, model, start); }
    @Override public void bindToStatement(DatabaseStatement statement, T model) { j((g) statement, model); }
    @Override public void bindToUpdateStatement(DatabaseStatement statement, T model) { k((g) statement, model); }
    @Override protected ModelSaver<T> createSingleModelSaver() { return l(); }
    @Override public Number getAutoIncrementingId(T model) { return o(model); }
    @Override public String getCompiledStatementQuery() { return p(); }
    @Override public String getCreationQuery() { return q(); }
    @Override public String getDeleteStatementQuery() { return r(); }
    @Override public String getInsertStatementQuery() { return t(); }
    @Override public String getTableName() { return v(); }
    @Override public String getUpdateStatementQuery() { return x(); }
    @Override public void updateAutoIncrement(T model, Number id) { C(model, id); }
}
