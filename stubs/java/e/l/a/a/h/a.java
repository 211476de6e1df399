// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h;

import com.raizlabs.android.dbflow.structure.BaseModel;

/** BaseModel; d = save, i = update, e = delete, g = getModelAdapter. */
public class a extends BaseModel {
    public boolean d() { return save(); }
    public boolean i() { return update(); }
    public boolean e() { return delete(); }
    public e.l.a.a.h.e_2 g() { return (e.l.a.a.h.e_2) getModelAdapter(); }
}
