/*
 * Tracks voice calls and drives the device side of each call. Incoming requests enter through
 * onCallRequest, which starts call audio and pushes a new VoiceCall onto activeCalls. Each
 * VoiceCall then reports progress to onCallEvent, which shows notifications, opens CallActivity
 * and rings; when a call finishes, it moves the call into recentCalls and stops audio once no call
 * remains. startCallAudio and stopCallAudio work as a pair: the first creates the sensor and
 * router and registers the receiver, focus and media button that the second releases.
 * headsetReceiver reacts to wired headsets and cellular calls, holding or hanging up the current
 * call.
 */
package app.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.call.CallActivity;
import com.gartanex.qtconnect.voiceCall.VoIPMediaButtonReceiver;

import app.main.core.ui.call.audio.BluetoothRouter;
import app.main.core.ui.call.audio.ProximitySensor;
import app.main.core.ui.call.audio.tone.ProximityTone;
import app.group.message.PacketFactory;
import e.a.a.p.call.AudioProfile;
import e.a.a.p.call.CallEvent;
import e.a.a.p.call.CallSetup;
import e.a.a.p.call.SecureCallSetup;
import app.wire.packet.BasePacket;
import app.voice.VoiceCall;

import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import k.a0.a0;

import timber.log.Timber;

/**
 * This class manages all call-related context for CallService
 */

public class CallManager implements
        BluetoothRouter.CallAudioCallback,
        CallStateListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Used by rejectCall to build the refusal packet.
     */
    public PacketFactory packetFactory;

    // Keep Track of all active calls first one is the latest
    public final Deque<VoiceCall> activeCalls = new ConcurrentLinkedDeque<>();
    /**
     * Holds up to five finished calls, oldest at the head, so findCall still matches late packets
     * for a call that has ended.
     */
    public final Deque<VoiceCall> recentCalls = new ConcurrentLinkedDeque<>();

    /**
     * Code here casts this to CallActivity to refresh the audio controls; null means there is no
     * screen to update.
     */
    public CallScreen callScreen;
    public final Context appContext;
    /**
     * Bound to the main looper, so posted work such as refreshAudioState runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created by startCallAudio. onCallEvent uses it without a null check, so call events must not
     * arrive before audio has started.
     */
    public ProximitySensor proximitySensor;
    public boolean bluetoothConnected = false;

    // 1 = earpiece, 2 = bluetooth, 3 = speaker
    public volatile int audioRoute = 0;
    public BluetoothRouter bluetoothRouter;

    public CallManager(PacketFactory packetFactory) {
        this.packetFactory = packetFactory;
        appContext = QTConnectApp.instance.getApplicationContext();
    }



    /**
     * Walks activeCalls from the tail, oldest first, and shuts down and archives each call that is
     * no longer alive. The iterator's remove already drops the call, so archiveCall's own remove
     * finds nothing in activeCalls.
     */
    public final synchronized void removeDeadCalls() {
        Iterator<VoiceCall> iterator = activeCalls.descendingIterator();
        while (iterator.hasNext()) {
            VoiceCall voiceCall = iterator.next();
            if (!voiceCall.isAlive()) {
                iterator.remove();
                voiceCall.shutdown();
                archiveCall(voiceCall);
                Timber.e("Found dead voiceCallObject");
            }
        }
    }

    /**
     * Runs under the same monitor as removeDeadCalls and currentCall, so list changes and lookups
     * do not interleave. Events not listed fall through with no effect.
     */
    @Override
    public void onCallEvent(VoiceCall instance, String event) {
        synchronized (CallManager.this) {
            switch (event) {
                case "STARTED DIALING":
                    // Show notification
                    QTConnectService.instance.notificationHelper.showCallNotification(instance.contact,instance.callId,instance.incoming);
                    // Open up call screen
                    Intent ringingIntent = new Intent(appContext, CallActivity.class);
                    ringingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    appContext.startActivity(ringingIntent);
                    proximitySensor.playTone(ProximityTone.SONAR);
                    break;
                case "CONNECTION IN PROGRESS":
                    break;
                case "INCOMING CALL RINGING":
                    Intent ringintent = new Intent(appContext, CallActivity.class);
                    ringintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    appContext.startActivity(ringintent);
                    // start ringing
                    proximitySensor.startRinging();
                    // Show notification
                    QTConnectService.instance.notificationHelper.showCallNotification(instance.contact,instance.callId,instance.incoming);
                    break;
                // Order matters here. The listener is dropped so no later event reaches this
                // manager. Archiving runs before currentCall(), so the finished call no longer
                // counts and audio stops only when no other call is active.
                case "CALL FINISHED":
                    // remove notification
                    QTConnectService.instance.notificationHelper.cancelCallNotification();
                    // release the proximity sensor
                    proximitySensor.release(true);
                    instance.removeListener(this);
                    bluetoothRouter.start(false);
                    archiveCall(instance);
                    // clean up audio
                    if (currentCall()==null)
                        stopCallAudio();
                    break;
                // Answering stops the ringing started for an incoming call.
                case "CALL ANSWERED":
                    // Stop ringing
                    proximitySensor.setActive(false);
                    break;
                case "CALL PAUSED":
                case "CALL RESUMED":
                    break;
            }
        }
    }

    /**
     * Compares ids by content with Arrays.equals and searches active calls before recent ones.
     * Returns null when neither holds the id. Both deques are concurrent, so iteration needs no
     * lock.
     */
    public final VoiceCall findCall(byte[] secret) {
        for (VoiceCall voiceCall : activeCalls) {
            if (Arrays.equals(voiceCall.callId, secret)) {
                return voiceCall;
            }
        }

        for (VoiceCall voiceCall : recentCalls) {
            if (Arrays.equals(voiceCall.callId, secret)) {
                return voiceCall;
            }
        }
        return null;
    }

    /**
     * The head of activeCalls is the most recently pushed call, or null when none is active.
     */
    public synchronized VoiceCall currentCall() {
        return activeCalls.peek();
    }

    public boolean isGsmCallActive() {
        final TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
        // True while the cellular line is ringing or off hook; a missing TelephonyManager counts
        // as no call.
        return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Responses for an unknown token are dropped silently; forwardHangup does the same for its
     * secret.
     */
    public void forwardAllowance(CallSetup setup) {
        VoiceCall outgoingCall = findCall(setup.getToken());
        if (outgoingCall != null) {
            outgoingCall.onAllowanceResponse(setup);
        }
    }

    public void forwardHangup(CallEvent callEvent) {
        VoiceCall call = findCall(callEvent.getSecret());
        if (call != null) {
            call.onHangupReceived(callEvent);
        }
    }

    /**
     * Dead calls are pruned first so they do not count as busy. A known call gets the repeated
     * request and answers it by its state (a dead one refuses it). Otherwise, another active call
     * or a cellular call gets a busy reply. Only when neither applies is a new incoming call created.
     */
    public void onCallRequest(SecureCallSetup callRequest, Contact contact) {
        boolean existingCall = false;
        removeDeadCalls();
        if (isGsmCallActive()) {
            existingCall = true;
            Timber.w("CallService: User on GSM call");
        }

        VoiceCall existingObject = findCall(callRequest.getToken());
        // A call we already know, live or dead
        if(existingObject!=null){
            existingObject.onCallRequest(callRequest);
        }else if (activeCalls.size() > 0 && existingObject == null || existingCall) {
            try {
                rejectCall(callRequest.getToken(), contact, CallSetup.CallStatus.REJECTED_DUE_TO_ANOTHER_CALL);
            } catch (Exception e) {
                Timber.e("While trying to tell that we are on another call,an error occurred on sending call allowance packet");
            } finally {
                // The missed-call notification is shown whether or not the refusal could be sent.
                QTConnectService.getInstance().getNotificationHelper().showMissedCallNotification(contact,callRequest.getToken(),false);
            }
        } else {
            // Audio must start before the VoiceCall exists, because its events use the proximity
            // sensor and Bluetooth router created here.
            startCallAudio();
            VoiceCall voiceCall = VoiceCall.create(this,contact,false);
            voiceCall.onCallRequest(callRequest);
            voiceCall.addListener(this);
            // push puts the call at the head, making it the one currentCall() returns.
            activeCalls.push(voiceCall);
        }
    }

    /**
     * Registers headsetReceiver for headset-plug and phone-state broadcasts, requests exclusive
     * transient focus on the voice call stream, and claims media buttons for
     * VoIPMediaButtonReceiver. stopCallAudio undoes each of these steps.
     */
    public final void startCallAudio(){
        // Initialize and request Audio Focus
        AudioManager am;
        proximitySensor = new ProximitySensor(appContext);
        bluetoothRouter = new BluetoothRouter(appContext, this);
        // try to registerReceiver bluetooth
        bluetoothRouter.start(true);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        appContext.registerReceiver(headsetReceiver, filter);
        am = a0.s1(appContext);
        am.requestAudioFocus(this,AudioManager.STREAM_VOICE_CALL,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        am.registerMediaButtonEventReceiver(new ComponentName(appContext, VoIPMediaButtonReceiver.class));
    }

    /**
     * Must follow startCallAudio, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public final void stopCallAudio(){

        // Bluetooth receivers are unregistered only when the adapter is also present. Each one is
        // then nulled so it cannot be unregistered twice.
        if (bluetoothRouter != null) {
            // Release the bluetooth headset proxy and its receivers
            BluetoothHeadset headset = bluetoothRouter.headset;
            if (headset != null) {
                BluetoothAdapter adapter = bluetoothRouter.adapter;
                if (adapter != null) {
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                }
            }
            if (bluetoothRouter.stateReceiver != null && bluetoothRouter.adapter != null) {
                bluetoothRouter.context.unregisterReceiver(bluetoothRouter.stateReceiver);
                bluetoothRouter.stateReceiver = null;
            }
            if (bluetoothRouter.profileReceiver != null && bluetoothRouter.adapter != null) {
                bluetoothRouter.context.unregisterReceiver(bluetoothRouter.profileReceiver);
                bluetoothRouter.profileReceiver = null;
            }
            bluetoothRouter.headset = null;
            bluetoothRouter = null;
        }

        appContext.unregisterReceiver(headsetReceiver);

        a0.s1(appContext).abandonAudioFocus(this);
        a0.s1(appContext).unregisterMediaButtonEventReceiver(new ComponentName(appContext, VoIPMediaButtonReceiver.class));
        // Calls still active are shut down and removed without being archived, unlike in
        // removeDeadCalls.
        if(activeCalls.size()>0){
            synchronized (CallManager.this) {
                // stop all calls
                Iterator<VoiceCall> iterator = activeCalls.descendingIterator();
                while (iterator.hasNext()) {
                    iterator.next().shutdown();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Builds a session message for the secret with one default AudioProfile, this account's
     * connection packet, empty byte arrays and the given status, then hands its bytes to
     * settingsStore.onContactCertPacket. Exceptions reach the caller.
     */
    public final void rejectCall(byte[] secret, Contact contact, CallSetup.CallStatus status) {
        AudioProfile profile = new AudioProfile();

        AudioProfile[] audioProfiles = {profile};
        BasePacket resp = packetFactory.buildSessionMessage(secret,
                audioProfiles,
                contact,
                Account.instance.buildConnectionPacket(),
                new byte[0], new byte[0],
                new byte[0], status);
        QTConnectApp.instance.settingsStore.onContactCertPacket(resp.toBytes(), contact);
    }

    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    // A missing state extra defaults to -1, which counts as plugged; only 0 means
                    // unplugged.
                    boolean isPlugged = intent.getIntExtra("state", -1) != 0;
                    VoiceCall call = currentCall();

                    if (call == null) {
                        return;
                    }

                    // Plugging in turns the speaker off. Any plug change also ends Bluetooth SCO,
                    // leaving audio on the wired headset or earpiece.
                    AudioManager am = a0.s1(appContext);
                    // Turn off the speaker when a headset is plugged in
                    if(isPlugged && am.isSpeakerphoneOn()){
                        am.setSpeakerphoneOn(false);
                    }

                    // turn of bluetooth if its on
                    if(am.isBluetoothScoOn()){
                        am.stopBluetoothSco();
                        am.setBluetoothScoOn(false);
                    }

                    // Refresh the audio state
                    if(callScreen!=null)
                        ((CallActivity)callScreen).refreshAudioState();

                    break;

                case Intent.ACTION_SCREEN_OFF:
                    if(activeCalls.size()>0){
                        proximitySensor.wakeLock.release();
                    }
                    break;
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

                    if(audioManager == null){
                        return;
                    }

                    // We use intent to check for call state
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                    // Only RINGING records the route and holds or ends the call. OFFHOOK passes
                    // this test but changes nothing, and IDLE unholds the call.
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                        // Capture the audio route before switching
                        if(TelephonyManager.EXTRA_STATE_RINGING.equals(state)){
                            // Saves 3 for speaker, 2 for Bluetooth SCO and 1 otherwise, so
                            // onAudioFocusChange can restore the route when focus returns.
                            if(audioManager.isSpeakerphoneOn()){
                                audioRoute = 3;
                            }else{
                                if(audioManager.isBluetoothScoOn()){
                                    audioRoute = 2;
                                }else{
                                    audioRoute = 1;
                                }
                            }
                            notifyCallPhoneState(true);
                        }
                    } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                        notifyCallPhoneState(false);
                    }
                    break;
            }
        }
    };

    /**
     * When a cellular call starts, an active call is put on hold and a call in any other state is
     * hung up; when the line goes idle, the call is unheld. Hold and unhold are posted to the
     * call's own handler.
     */
    public final void notifyCallPhoneState(boolean incall){
        if(currentCall()!=null){
            if(incall){
                if(currentCall().getCallState()== VoiceCall.CallState.CALL_ACTIVE){
                    VoiceCall call = QTConnectService.instance.storage.currentCall();
                    call.handler.post(() -> call.hold());
                }else {
                    currentCall().hangUp();
                }
            }else{
                VoiceCall call = QTConnectService.instance.storage.currentCall();
                call.handler.post(() -> call.unhold());
            }
        }
    }

    /**
     * The route is stored even when it is not 1, 2 or 3. Such a value, including the starting 0,
     * leaves the audio settings unchanged.
     */
    public void setAudioRoute(int route) {
        audioRoute = route;
        AudioManager am= a0.s1(appContext);
        switch (route) {
            // earpiece
            case 1:
                am.stopBluetoothSco();
                am.setBluetoothScoOn(false);
                am.setSpeakerphoneOn(false);
                break;
            // bluetooth
            case 2:
                // The speaker is turned off before SCO starts, so sound goes to the headset alone.
                am.setSpeakerphoneOn(false);
                am.startBluetoothSco();
                am.setBluetoothScoOn(true);
                break;
            // speaker
            case 3:
                if(am.isBluetoothScoOn()){
                    am.stopBluetoothSco();
                    am.setBluetoothScoOn(false);
                }
                am.setSpeakerphoneOn(true);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps recentCalls at five at most. With five stored, the oldest at the head is popped before
     * the new call is appended, so the size stays five.
     */
    public final void archiveCall(VoiceCall call) {
        if (recentCalls.size() >= 5) {
            recentCalls.pop();
        }
        recentCalls.add(call);
        activeCalls.remove(call);
    }

    @Override
    public void onAudioFocusChange(int state) {
        // Only a full gain reapplies the saved route; losses and ducking are ignored.
        if (state == AudioManager.AUDIOFOCUS_GAIN) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            setAudioRoute(audioRoute);
        }
    }

    /**
     * A headset coming or going switches the call screen's speaker toggle between a plain switch and
     * the audio route picker.
     */
    @Override
    public void onBluetoothConnected(boolean connected) {
        bluetoothConnected = connected;
        // Read once into a local, so the null check and the posted refresh use the same screen.
        CallScreen screen = callScreen;
        if (screen != null) {
            mainHandler.post(((CallActivity) screen)::refreshAudioState);
        }
    }

    /**
     * Code here casts any CallScreen to CallActivity.
     */
    public interface CallScreen {
    }
}
