/*
 * Handles broadcasts for the app. On a rooted device with notifications enabled, it logs to
 * Crashlytics, reports the database cleared and goes no further. Otherwise, when there is no
 * account or the login succeeded, it forwards the action to QTConnectService as a foreground
 * service. A package replace clears update flags 1 and 2 and saves the account, with further
 * resets when the login succeeded.
 */
package com.gartanex.qtconnect.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;

import app.bitmask.FeatureMask;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;

import timber.log.Timber;

/**
 * This is the broadcast receiver for the service that handles various operations
 */

public class EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.e(intent.getAction(), new Object[0]);

        // Returning here means no service is started on a rooted device.
        if (AppConfig.notificationsEnabled && Account.Companion.getInstance() != null && Account.Companion.getInstance().isRooted) {
            Timber.e("Device is rooted, Application not allow to run on Android device", new Object[0]);
            if (Account.Companion.getInstance() != null && Account.Companion.getInstance().isLoginSuccess()) {
                FirebaseCrashlytics.getInstance().log("Device is rooted for QTPin" + Account.Companion.getInstance().getQtPin());
            } else {
                FirebaseCrashlytics.getInstance().log("Device is rooted login false");
            }
            AppUtils.reportDatabaseCleared(context);
            return;
        }

        Account account = Account.Companion.getInstance();
        if (account == null || account.isLoginSuccess()) {
            // After an app update, backup is marked pending and the supported feature list is
            // refreshed before the save.
            if (account != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                account.clearUpdateFlag(1);
                account.clearUpdateFlag(2);
                account.setBackupPending(true);
                account.setSupportedFeaturesList(new FeatureMask().getSupportedFeatures());
                account.save();
            }

            Intent i = new Intent(context, QTConnectService.class);
            i.setAction(intent.getAction());
            androidx.core.content.ContextCompat.startForegroundService(context, i);
        } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Timber.d("New update available", new Object[0]);
            // not logged in: only clear the update flags, the service is not started
            account.clearUpdateFlag(1);
            account.clearUpdateFlag(2);
            account.save();
        }
    }
}
