// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h.j;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * FlowCursor; f = getIntOrDefault, j = getIntOrDefault(default), r = getStringOrDefault,
 * s = getStringOrDefault(default), m = getLongOrDefault, n = getLongOrDefault(default),
 * o = getLongOrDefault(boxed default), d = getBoolean.
 */
public class i extends FlowCursor {
    public i(Cursor cursor) {
        super(cursor);
    }

    public int f(String columnName) { return getIntOrDefault(columnName); }
    public int j(String columnName, int defValue) { return getIntOrDefault(columnName, defValue); }
    public String r(String columnName) { return getStringOrDefault(columnName); }
    public String s(String columnName, String defValue) { return getStringOrDefault(columnName, defValue); }
    public long m(String columnName) { return getLongOrDefault(columnName); }
    public long n(String columnName, long defValue) { return getLongOrDefault(columnName, defValue); }
    public Long o(String columnName, Long defValue) { return getLongOrDefault(columnName, defValue); }
    public boolean d(int index) { return getBoolean(index); }
}
