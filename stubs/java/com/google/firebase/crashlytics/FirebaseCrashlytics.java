/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which no registry reachable
 * here serves: what the app reports goes to the app's log through Timber, tagged with the user id.
 * a/b/c are the names some of the app's code calls getInstance/log/recordException by.
 */
package com.google.firebase.crashlytics;

import timber.log.Timber;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Timber.tag("Crashlytics").i("[%s] %s", userId, message);
    }

    public void recordException(Throwable throwable) {
        Timber.tag("Crashlytics").e(throwable, "[%s] non-fatal", userId);
    }

    public void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static FirebaseCrashlytics a() {
        return getInstance();
    }

    public void b(String message) {
        log(message);
    }

    public void c(Throwable throwable) {
        recordException(throwable);
    }
}
