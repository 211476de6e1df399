/*
 * Stand-in for LolliPin's LockManager (com.github.omadahealth.lollipin.lib.managers): holds the one
 * app lock of the process. Written from the app's callers.
 */
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager {
    private static LockManager instance;
    private static AppLockImpl appLock;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /** Sets up the app lock, whose lock screen is the given activity class. */
    public void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        setAppLock(createAppLock(context, activityClass));
    }

    protected AppLockImpl createAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        return new AppLockImpl(context, activityClass);
    }

    protected void setAppLock(AppLockImpl lock) {
        appLock = lock;
    }

    public AppLockImpl getAppLock() {
        return appLock;
    }

    /** True when the lock is set up and a passcode is set. */
    public boolean isAppLockEnabled() {
        return appLock != null && appLock.isPasscodeSet();
    }

    public boolean isAppLocked() {
        return appLock != null && appLock.isLocked();
    }

    public void setAppLocked(boolean locked) {
        if (appLock != null) {
            appLock.setLocked(locked);
        }
    }
}
