// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/** NameAlias; o_2.b = its Builder (a = build). */
public class o_2 extends NameAlias {
    public o_2(NameAlias source) {
        super(source);
    }

    public static class b extends NameAlias.Builder {
        public b(String name) {
            super(name);
        }

        public o_2 a() {
            return new o_2(build());
        }
    }
}
