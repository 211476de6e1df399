// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h;

import com.raizlabs.android.dbflow.structure.BaseQueryModel;

/** BaseQueryModel. */
public class b extends BaseQueryModel {
}
