// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.i;

import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;

/** ModelSaver. */
public class c<T> extends ModelSaver<T> {
}
