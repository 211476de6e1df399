/*
 * Stand-in for LolliPin's AppLockImpl (com.github.omadahealth.lollipin.lib.managers): the app lock's
 * settings, the hashed passcode and the decision whether a screen must be locked. Written from the
 * app's callers. Fields keep the names the app's code reads and writes.
 */
package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.HashSet;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AppLockImpl {
    public static final String PASSCODE_KEY = "PASSCODE_PREFERENCE_KEY";
    public static final String PASSCODE_SALT_KEY = "PASSCODE_SALT_PREFERENCE_KEY";
    public static final String TIMEOUT_MILLIS_KEY = "TIMEOUT_MILLIS_PREFERENCE_KEY";
    public static final String LOGO_ID_KEY = "LOGO_ID_PREFERENCE_KEY";
    public static final long DEFAULT_TIMEOUT = 60000L;

    /** Class names of the screens that are never locked. */
    public final HashSet<String> a_4 = new HashSet<>();
    /** Where the lock's settings and the hashed passcode live. */
    public final SharedPreferences b_3;
    /** True from the moment a lock is due until the right passcode is entered. */
    public volatile boolean d;
    /** When a screen of the app last paused or stopped (the app's lifecycle callbacks set it). */
    public volatile long e_3;
    /** When a screen of the app last started (the app's lifecycle callbacks set it). */
    public volatile long f;

    public final Class<? extends AppLockActivity> activityClass;

    public AppLockImpl(Context context, Class<? extends AppLockActivity> activityClass) {
        this.b_3 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.activityClass = activityClass;
    }

    public boolean isPasscodeSet() {
        return b_3.contains(PASSCODE_KEY);
    }

    /** Stores the passcode as a salted PBKDF2 hash; null removes it. */
    public boolean setPasscode(String passcode) {
        if (passcode == null) {
            b_3.edit().remove(PASSCODE_KEY).remove(PASSCODE_SALT_KEY).apply();
            return true;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        b_3.edit().putString(PASSCODE_SALT_KEY, Base64.encodeToString(salt, Base64.NO_WRAP))
                .putString(PASSCODE_KEY, hash(passcode, salt)).apply();
        return true;
    }

    public boolean checkPasscode(String passcode) {
        String stored = b_3.getString(PASSCODE_KEY, null);
        String salt = b_3.getString(PASSCODE_SALT_KEY, null);
        if (passcode == null || stored == null || salt == null) {
            return false;
        }
        return java.security.MessageDigest.isEqual(stored.getBytes(),
                hash(passcode, Base64.decode(salt, Base64.NO_WRAP)).getBytes());
    }

    private static String hash(String passcode, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(passcode.toCharArray(), salt, 10000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the lock off: the passcode is removed and nothing is locked any more. */
    public void disableAndRemoveConfiguration() {
        setPasscode(null);
        d = false;
    }

    public long getTimeout() {
        return b_3.getLong(TIMEOUT_MILLIS_KEY, DEFAULT_TIMEOUT);
    }

    public void setTimeout(long timeout) {
        b_3.edit().putLong(TIMEOUT_MILLIS_KEY, timeout).apply();
    }

    public boolean isLocked() {
        return d;
    }

    public void setLocked(boolean locked) {
        d = locked;
    }

    public boolean isIgnoredActivity(Activity activity) {
        return a_4.contains(activity.getClass().getName());
    }

    /**
     * A screen must be locked when a passcode is set, the screen is neither ignored nor the lock
     * screen itself, and either a lock is already due or the app was away for longer than the
     * timeout.
     */
    public boolean shouldLockSceen(Activity activity) {
        if (!isPasscodeSet() || activity instanceof AppLockActivity || isIgnoredActivity(activity)) {
            return false;
        }
        if (d) {
            return true;
        }
        long away = System.currentTimeMillis() - e_3;
        return away > getTimeout();
    }

    /** The right passcode was entered: the app counts as active from now on. */
    public void onUnlocked() {
        d = false;
        e_3 = System.currentTimeMillis();
    }
}
