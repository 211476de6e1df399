// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.b;

import com.raizlabs.android.dbflow.config.FlowLog;

/** FlowLog; a = log, b = its Level. */
public class f extends FlowLog {
    public enum b { V, D, I, W, E, WTF }

    public static void a(b level, String message) {
        log(FlowLog.Level.valueOf(level.name()), message);
    }
}
