// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.d;

import com.raizlabs.android.dbflow.data.Blob;

/** Blob; field a = the bytes. */
public class a extends Blob {
    public a() {
    }

    public a(byte[] blob) {
        super(blob);
    }
}
