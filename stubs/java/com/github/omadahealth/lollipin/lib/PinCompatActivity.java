/*
 * Stand-in for LolliPin's PinCompatActivity (com.github.omadahealth.lollipin.lib): the base of the
 * app's screens. When a screen starts while the app lock says it must be locked, the lock screen
 * the LockManager was enabled with is shown over it.
 */
package com.github.omadahealth.lollipin.lib;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.github.omadahealth.lollipin.lib.managers.AppLockImpl;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

public class PinCompatActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        AppLockImpl appLock = LockManager.getInstance().getAppLock();
        if (appLock != null && appLock.shouldLockSceen(this)) {
            appLock.setLocked(true);
            startActivity(new Intent(this, appLock.activityClass)
                    .putExtra(AppLockActivity.EXTRA_TYPE, AppLockActivity.UNLOCK_PIN));
        }
    }
}
