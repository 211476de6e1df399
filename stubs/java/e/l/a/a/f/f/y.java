// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.WhereBase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

/**
 * Where; s = its conditions, u = its ORDER BY list, o = queryList, p = querySingle, c = hasData,
 * m = queryCustomList, b = execute, f = getQuery, k = its single-model loader (d = load).
 */
public class y<T> extends Where<T> {
    public final q_2 s = (q_2) operatorGroup();
    public final List<OrderBy> u = orderBys();

    public y(WhereBase<T> whereBase, SQLOperator... conditions) {
        super(whereBase, conditions);
    }

    @Override
    protected OperatorGroup newOperatorGroup() {
        return new q_2();
    }

    public List<T> o() { return queryList(); }
    public T p() { return querySingle(); }
    public boolean c(DatabaseWrapper database) { return hasData(database); }
    public <Q> List<Q> m(Class<Q> modelClass) { return queryCustomList(modelClass); }
    public void b() { execute(); }
    public String f() { return getQuery(); }
    public Loader<T> k() { return new Loader<>(getTable()); }

    /** SingleModelLoader; d = load (the model to reuse is not used). */
    public static class Loader<T> extends com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader<T> {
        public Loader(Class<T> modelClass) {
            super(modelClass);
        }

        public T d(DatabaseWrapper database, String query, Object reuse) {
            return load(database, query);
        }
    }
}
