// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public class FlowLog {
    public enum Level {
        V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR), WTF(Log.ASSERT);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    public static void log(Level level, String message) {
        Log.println(level.priority, "FlowLog", message);
    }

    public static void logError(Throwable throwable) {
        Log.e("FlowLog", "", throwable);
    }
}
