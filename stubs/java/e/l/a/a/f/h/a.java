// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.h;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

/** AsyncQuery; h = the result callback, a = execute. */
public class a<T> extends AsyncQuery<T> {
    public QueryTransaction.QueryResultCallback<T> h;

    public a(BaseModelQueriable<T> queriable) {
        super(queriable);
    }

    @Override
    protected QueryTransaction.QueryResultCallback<T> resultCallback() {
        return h != null ? h : super.resultCallback();
    }

    public void a() {
        execute();
    }
}
