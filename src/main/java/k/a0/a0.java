package k.a0;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;

import e.l.a.a.f.f.g;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.t_2;

/**
 * Static helpers that the first-commit files call under one merged holder. Each member does the
 * work of the call it stands for.
 */
public final class a0 {
    private a0() {
    }

    /** SQLite.selectCountOf() */
    public static t_2 Y4() {
        return t_2.counted();
    }

    /** SQLite.caseWhen(condition): the WHEN of a new CASE, whose THEN is set next. */
    public static <T> g<T> E(SQLOperator condition) {
        return new e.l.a.a.f.f.f<T>().h(condition);
    }

    /** SQLite.delete(table) */
    public static <T> k_2<T> I0(Class<T> table) {
        return new k_2<>(new com.raizlabs.android.dbflow.sql.language.Delete(), table);
    }
}
