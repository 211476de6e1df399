// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h.j;

import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;

/** DatabaseHelperListener. */
public interface f extends DatabaseHelperListener {
}
