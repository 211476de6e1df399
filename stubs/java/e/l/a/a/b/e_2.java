// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.b;

import android.content.Context;

import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.FlowConfig;

import java.util.Map;

/** FlowConfig. */
public class e_2 extends FlowConfig {
    public e_2(a builder) {
        super(builder);
    }

    /** FlowConfig.Builder; c = the database configs by database class. */
    public static class a extends FlowConfig.Builder {
        public final Map<Class<?>, DatabaseConfig> c = databaseConfigMap;

        public a(Context context) {
            super(context);
        }
    }
}
