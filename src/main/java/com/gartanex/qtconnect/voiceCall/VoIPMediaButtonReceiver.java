/*
 * Lets a headset button answer or end the current voice call. On a media-button broadcast it reads
 * the key event. When a call exists and the hook key is released, it accepts a ringing incoming
 * call or hangs up any other call. Exceptions are logged and sent to Crashlytics instead of
 * propagating.
 */
package com.gartanex.qtconnect.voiceCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.services.QTConnectService;

import app.service.CallManager;
import app.voice.VoiceCall;

public class VoIPMediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            timber.log.Timber.e(intent.getAction(), new Object[0]);
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                timber.log.Timber.e(intent.getAction(), new Object[0]);
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                final CallManager callManager = QTConnectService.instance.storage;
                // Acting only on ACTION_UP handles each press once, since a press sends both a
                // down and an up event.
                if (callManager.currentCall() != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (callManager.currentCall().getCallState() == VoiceCall.CallState.INCOMING_RINGING) {
                        // pick up
                        final VoiceCall call = callManager.currentCall();
                        // The accept is posted to the call's own handler, so it runs there rather
                        // than in the broadcast callback.
                        call.handler.post(() -> call.acceptCall());
                    } else {
                        // put down
                        callManager.currentCall().hangUp();
                    }
                }
            }
        } catch (Exception ex) {
            timber.log.Timber.e(ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
