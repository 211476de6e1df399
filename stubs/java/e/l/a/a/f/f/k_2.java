// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Join;

import java.util.List;

/** From; o = queryList, p = querySingle, e = count, u = leftOuterJoin, s = as. */
public class k_2<T> extends From<T> {
    public k_2(Query queryBase, Class<T> table) {
        super(queryBase, table);
    }

    @Override
    protected <J> Join<J, T> newJoin(Class<J> table, Join.JoinType joinType) {
        return new m_2<>(this, table, joinType);
    }

    public List<T> o() { return queryList(); }
    public T p() { return querySingle(); }
    public long e() { return count(); }
    public <J> m_2<J, T> u(Class<J> table) { return (m_2<J, T>) leftOuterJoin(table); }
    public k_2<T> s(String alias) { as(alias); return this; }
}
