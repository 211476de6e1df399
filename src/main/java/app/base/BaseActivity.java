/*
 * Shared base for the app's screens: it binds to the background service while started, follows the
 * current call, and shows toasts and dialogs. onStart first runs a pre-check, then warns when
 * clock sync failed, and, if login succeeded, either binds the service or, when already bound,
 * refreshes the ongoing-call bar, clears a stale call notification and calls the subclass's
 * onCallServiceReady. The service connection runs that same refresh once the binder arrives. The
 * activity adds itself as a listener on the current call in onStart and removes itself in onStop,
 * and onCallEvent routes call events to CallActivity or to the ongoing-call bar.
 */
package app.base;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.call.CallActivity;
import com.gartanex.qtconnect.ui.chat.ChatActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;

import javax.inject.Inject;

import app.data.PreferenceStore;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.KeysFetchTask;
import app.eventbus.TimeUtilsKt;
import app.service.CallManager;
import app.service.CallStateListener;
import app.voice.VoiceCall;

import e.j.b.a.a.m.e_2;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseActivity extends e.j.b.a.a.b implements ToastDisplay, CallStateListener {
    public MessageService messageService;
    public ServiceListenerBinder listenerBinder;
    public CallManager callManager;
    /**
     * True while an alert from showAlertDialog is on screen, so later alerts are skipped.
     */
    public boolean dialogShowing;
    /**
     * Set once onServiceConnected receives the service's own binder; cleared on disconnect and in
     * onStop.
     */
    public boolean serviceBound;
    /**
     * Result of bindService in onStart; onStop unbinds only when it is true, so a start that
     * returned early never unbinds.
     */
    private boolean bindRequested;

    @Inject
    public PreferenceStore settings;

    @Override
    public void showTextToastOnUiThread(final String text, final int loadTime) {
        // runOnUiThread runs the lambda at once on the UI thread, otherwise posts it there.
        runOnUiThread(() -> showTextToast(text, loadTime));
    }

    @Override
    public void showResourceToastOnUiThread(final int resourceId, final int loadTime) {
        runOnUiThread(() -> showResourceToast(resourceId, loadTime));
    }

    @Override
    public void showShortResourceToastOnUiThread(final int resourceId) {
        runOnUiThread(() -> showResourceToast(resourceId, Toast.LENGTH_SHORT));
    }

    /**
     * Hook for subclasses, run each time the bound service is ready: from onServiceConnected, and
     * from onStart when the binding is already held.
     */
    public abstract void onCallServiceReady();

    /**
     * Acts only when the flag is on and the shared account reports rooted; the alert is not
     * cancelable, its OK reports the cleared database and then finishes every activity in the
     * task.
     */
    public void checkRootedDevice() {
        if (AppConfig.notificationsEnabled
                && Account.instance != null
                && Account.instance.isRooted) {
            FirebaseCrashlytics.getInstance()
                    .b("Root detected clear app data" + Account.instance.qtPin);
            runOnUiThread(() -> showAlertDialog(getString(R.string.msg_rooted_device_error), true, false));
        }
    }

    /**
     * Binders of any other type are ignored, so serviceBound stays false unless the service's own
     * binder arrives.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            if (binder instanceof QTConnectService.ServiceBinder) {
                final MessageService service = ((QTConnectService.ServiceBinder) binder).getService();
                // Start the service in UI mode
                androidx.core.content.ContextCompat.startForegroundService(BaseActivity.this, new Intent(getApplicationContext(), QTConnectService.class)
                        .setAction("ui"));
                // Set before the refresh steps.
                serviceBound = true;
                // Same refresh order onStart uses when the binding already exists: call bar, then
                // notification cleanup, then the subclass hook.
                updateOngoingCallView();
                releaseIdleCallService();
                onCallServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // onStop still unbinds the held binding, and the next onStart binds again.
            serviceBound = false;
        }
    };

    /**
     * Does nothing when the service instance is null; otherwise cancels the call notification when
     * there is no call manager or no current call.
     */
    public void releaseIdleCallService() {
        if (QTConnectService.instance != null) {
            if ((callManager == null) || (callManager.currentCall() == null)) {
                // No active call
                QTConnectService.instance.notificationHelper.cancelCallNotification();
            }
        }
    }

    /**
     * If the resource lookup throws, the raw id is shown as text instead, so an id of 42 shows
     * "42".
     */
    public void showResourceToast(final int resourceId, final int loadTime) {
        try {
            Toast.makeText(getApplicationContext(), resourceId, loadTime).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), String.valueOf(resourceId), loadTime).show();
        }
    }

    public void showTextToast(final String text, final int loadTime) {
        Toast.makeText(this.getApplicationContext(), text, loadTime).show();
    }

    /**
     * Only one alert at a time: while dialogShowing is true, later calls build a dialog but never
     * show it. The flag is cleared by the OK handler, or when a cancelable alert is cancelled
     * (Back). With dismiss false, OK finishes the whole task.
     */
    public void showAlertDialog(final String alertMessage,
                                final boolean reportToDatabase,
                                final boolean dismiss) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage);
        builder.setCancelable(dismiss);
        final DialogInterface.OnClickListener mOnClickListener =
                (dialog, which) -> {
                    if (reportToDatabase) AppUtils.reportDatabaseCleared(this);
                    dialogShowing = false;
                    if (!dismiss) {
                        finishAffinity();
                    }
                };
        builder.setNegativeButton("OK", mOnClickListener);
        // Back cancels only when dismiss is true; this listener then clears the flag so later
        // alerts can show.
        builder.setOnCancelListener(dialog -> dialogShowing = false);
        final Dialog alertDialog = builder.create();
        // The dialog is built even when skipped; isFinishing keeps it off a closing window, and
        // the flag is set only when it is really shown.
        if (!dialogShowing && !isFinishing()) {
            alertDialog.show();
            dialogShowing = true;
        }
    }

    /**
     * Not guarded by dialogShowing, so several can stack; OK only dismisses and never finishes the
     * activity.
     */
    public void showMessageDialog(final String alertMessage, boolean dismiss) {
        final Dialog alertDialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage);
        builder.setCancelable(dismiss);
        final DialogInterface.OnClickListener mOnClickListener =
                (dialog, which) -> dialog.dismiss();

        builder.setNegativeButton("OK", mOnClickListener);

        alertDialog = builder.create();

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Starts an outgoing call to a roster contact; it refuses while a GSM call runs or with no
     * network. callManager must be non-null here.
     */
    public void showContactDetails(Contact selectedContact) {
        VoiceCall currentCall;
        if ((selectedContact != null) && selectedContact.isInRoster()) {
            if (callManager.isGsmCallActive()) {
                showMessageDialog(getString(R.string.gsm_call_running), true);
            } else {
                if (!AppUtils.isNetworkConnected(this)) {
                    showShortResourceToastOnUiThread(R.string.account_state_no_internet);
                    return;
                }

                currentCall = null;
                // Locking callManager makes pruning, the empty check and the add one step for any
                // code that synchronizes on it, so at most one call is started here.
                synchronized (callManager) {
                    callManager.removeDeadCalls();
                    if (callManager.activeCalls.isEmpty()) {
                        currentCall = VoiceCall.create(callManager, selectedContact, true);
                        currentCall.addListener(callManager);
                        final VoiceCall tempCall = currentCall;
                        // dial runs on the call's own handler, not on this thread.
                        currentCall.handler.post(tempCall::dial);
                        callManager.activeCalls.add(currentCall);
                        callManager.startCallAudio();
                    }
                }
                // Outside the lock; when a call already existed, currentCall stays null and no
                // listener is added.
                if (currentCall != null) {
                    currentCall.addListener(this);
                }
            }
        } else {
            showShortResourceToastOnUiThread(R.string.main_error_contact_not_found);
        }
    }

    /**
     * Returns true below API 23 or when already granted; otherwise it starts a request with code
     * 101 and returns false, so the caller must retry after the result.
     */
    public boolean checkAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        101);
                return false;
            }
        }
        return true;
    }

    public void hideKeyboard() {
        //dismiss virtual keyboard
        View view = this.getCurrentFocus();
        if (view != null) ((InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stores the time the user postponed the update on the shared account, which must be non-null,
     * then closes the dialog.
     */
    public static void markUpdateAskedAndDismiss(DialogInterface dialogInterface, int i) {
        Account.instance.lastUpdateAsk = System.currentTimeMillis();
        dialogInterface.dismiss();
    }

    /**
     * With isForce the dialog cannot be cancelled and offers only INSTALL; otherwise LATER records
     * the postponement through markUpdateAskedAndDismiss.
     */
    public void showInstallDialog(String alertMessage, boolean isForce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage);
        if (isForce) {
            builder.setCancelable(false);
            //only show the install button
            builder.setNegativeButton("INSTALL", (dialogInterface, i) -> openStoreListing());
        } else {
            builder.setPositiveButton("INSTALL", (DialogInterface dialogInterface, int i) -> openStoreListing());
            builder.setNeutralButton("LATER", BaseActivity::markUpdateAskedAndDismiss);
        }
        final Dialog alertDialog = builder.create();
        if (!isFinishing()) alertDialog.show();
    }

    /**
     * Same pattern as checkAudioPermission, with request code 103 for the camera.
     */
    public boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        103);
                return false;
            }
        }
        return true;
    }


    /**
     * Tries the store app's market: URI first and falls back to the web listing when no activity
     * handles it.
     */
    public void openStoreListing() {
        String appPackageName = getPackageName();

        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onCallEvent(final VoiceCall call, final String event) {
        // Events are matched as exact strings. "CALL ANSWERED" shows a centered toast and then
        // falls through into the paused/resumed branch, so it also refreshes the call screen or
        // bar.
        switch (event) {
            case "CALL ANSWERED":
                final Toast toast = Toast.makeText(this, R.string.call_connected, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                String log = "Call Internal State :" + call.getCallState();
                //update ongoing call view
            case "CALL PAUSED":
            case "CALL RESUMED":
                // CallActivity updates its own view; Chat and Main screens refresh the
                // ongoing-call bar; other screens ignore these events.
                if (this instanceof CallActivity) {
                    CallActivity activity = (CallActivity) this;
                    activity.updateCallState(call);
                } else if ((this instanceof ChatActivity) || (this instanceof MainActivity)) {
                    updateOngoingCallView();
                }
                break;
            case "OUTGOING CALL RINGING":
            case "INCOMING CALL RINGING":
            case "CONNECTION IN PROGRESS":
                if (this instanceof CallActivity) {
                    CallActivity activity = (CallActivity) this;
                    activity.updateCallState(call);
                }
                break;
            case "CALL FINISHED":
                // Call logs are reloaded first so MainActivity redraws the fresh list.
                messageService.loadCallLogs();
                if(this instanceof MainActivity){
                    MainActivity mainActivity = (MainActivity) this;
                    mainActivity.showCallLogs(messageService.callLogs);
                }
                //update ongoing call view
                if (this instanceof CallActivity) {
                    final CallActivity activity = (CallActivity) this;
                    activity.updateCallState(call);
                } else {
                    // Non-call screens hide the bar and stop its timer; layouts without the bar
                    // are left alone.
                    runOnUiThread(() -> {
                        final View view = findViewById(R.id.view_call_ongoing);
                        if (view != null) {
                            final Chronometer chronometer =
                                    findViewById(R.id.chronometer_call_timer);
                            view.setVisibility(View.GONE);
                            chronometer.stop();
                        }
                    });
                }
                // The call is over, so this activity stops listening to it.
                call.removeListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing on layouts without the ongoing-call view. The bar shows for incoming calls or
     * when the state ordinal is at least 6, so ordinal 5 is reachable only for an incoming call;
     * otherwise the bar is hidden and its timer stopped.
     */
    public void updateOngoingCallView() {
        final View callOnGoingView = findViewById(R.id.view_call_ongoing);
        if (callOnGoingView != null) {
            boolean show = false;

            if (callManager != null && callManager.currentCall() != null) {
                VoiceCall call = callManager.currentCall();
                // shown for incoming calls and from the sixth call state on
                show = call.incoming
                        || call.getCallState().ordinal() >= 6;
            }

            if (show) {
                final Chronometer chronometer =
                        findViewById(R.id.chronometer_call_timer);
                callOnGoingView.setVisibility(View.VISIBLE);
                // The timer stays hidden except for ordinal 7.
                chronometer.setVisibility(View.INVISIBLE);
                final TextView tvStatus = findViewById(R.id.tv_status_text);

                // switch on the ordinal of the call state
                switch ((callManager.currentCall() != null
                        ? callManager.currentCall().getCallState() : null).ordinal()) {
                    case 5:
                        tvStatus.setText(R.string.call_state_ringing);
                        break;
                    case 6:
                        tvStatus.setText(R.string.call_state_incoming);
                        break;
                    case 7:
                        tvStatus.setText(R.string.tap_to_return_call);
                        chronometer.setVisibility(View.VISIBLE);
                        // Chronometer counts from a base on the SystemClock.elapsedRealtime
                        // timeline, so the connect time is read against that clock.
                        chronometer.setBase(callManager.currentCall().getConnectTime());
                        chronometer.start();
                        break;
                    case 8:
                        tvStatus.setText(R.string.call_state_on_hold);
                        break;
                    case 9:
                        tvStatus.setText(R.string.call_state_ending);
                        break;
                    default:
                        tvStatus.setText(R.string.tap_to_return_call);
                        break;
                }
            } else {
                runOnUiThread(() -> {
                    final View view = findViewById(R.id.view_call_ongoing);
                    if (view != null) {
                        final Chronometer chronometer1 =
                                findViewById(R.id.chronometer_call_timer);
                        view.setVisibility(View.GONE);
                        chronometer1.stop();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and display on non-secure screens unless the cache flag
        // is on.
        if (!AppConfig.useCache) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Creates the binder only if a subclass has not already set one; injection then fills
        // settings before onStart reads it.
        if (listenerBinder == null)
            listenerBinder = new ServiceListenerBinder();

        ((QTConnectApp) getApplication())
                .appComponent
                .injectActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        e_2.b();
        // When this check returns true, the rest of onStart is skipped, including binding, so
        // onStop has nothing to unbind.
        if (e_2.b.j(this)) {
            return;
        }
        // A stored sync flag of false (default true) or error code 1000 starts a key fetch and
        // shows a non-cancelable alert with the current time; its OK finishes the task.
        if (!Boolean.valueOf(settings.preferences.getBoolean("time_in_sync", true))
                || Account.instance.errorCode == 1000) {
            new KeysFetchTask().execute();
            showAlertDialog(String.format(
                            getString(R.string.text_system_date_time_base_activity),
                            TimeUtilsKt.formatFullDateTime(this, System.currentTimeMillis()))
                    , false, false);
        }
        // Logged-out sessions never bind, and bindRequested stays false.
        if(!Account.instance.isLoginSuccess){
            return;
        }
        if (!serviceBound) {
            Intent intent = new Intent(getApplicationContext(), QTConnectService.class)
                    .setAction("ui");
            // BIND_AUTO_CREATE creates the service if needed; the return value records whether
            // onStop must unbind.
            bindRequested = this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            updateOngoingCallView();
            releaseIdleCallService();
            onCallServiceReady();
        }
        // Re-attaches to a call that began while the activity was stopped, matching the removal in
        // onStop.
        if (callManager.currentCall() != null) {
            callManager.currentCall().addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both flags are cleared so the next onStart binds again.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
        if (callManager.currentCall() != null) {
            callManager.currentCall().removeListener(this);
        }
    }
}
