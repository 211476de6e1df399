// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.b;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/** DatabaseDefinition; i = getWritableDatabase, h = getHelper. */
public abstract class c extends DatabaseDefinition {
    public e.l.a.a.h.j.DatabaseWrapper i() {
        return (e.l.a.a.h.j.DatabaseWrapper) getWritableDatabase();
    }

    public e.l.a.a.h.j.e h() {
        return (e.l.a.a.h.j.e) getHelper();
    }
}
