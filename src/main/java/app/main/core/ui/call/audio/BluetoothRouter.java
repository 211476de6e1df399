/*
 * Watches Bluetooth headset availability during a call and reports it to CallAudioCallback as one
 * connected flag. start(true) finds the adapter, registers two broadcast receivers (adapter
 * switched off, headset connection changes) and requests the headset profile proxy, which arrives
 * later through a ServiceListener. start(false) closes the proxy, unregisters the receivers and
 * drops the listener.
 */
package app.main.core.ui.call.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the Bluetooth headset while a call runs and tells the call side whether one is connected,
 * so audio can be routed to it.
 */
public class BluetoothRouter {
    public final Context context;
    public final CallAudioCallback callback;
    public BluetoothAdapter adapter;
    public BluetoothHeadset headset;
    public BroadcastReceiver stateReceiver;
    public BroadcastReceiver profileReceiver;
    /**
     * Identifies the current start; a proxy that arrives for any other listener is closed at once.
     */
    private BluetoothProfile.ServiceListener listener;

    public BluetoothRouter(Context context, CallAudioCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * start(true) opens the headset profile and listens for the adapter being switched off and
     * headsets connecting; start(false) undoes it.
     */
    public void start(boolean start) {
        if (!start) {
            // The proxy is closed here only if onServiceConnected already stored it; a request
            // still pending is caught later by the listener check.
            if (adapter != null && headset != null) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            }
            if (adapter != null && stateReceiver != null) {
                // Receivers are nulled once unregistered, so a second stop does not unregister
                // them again.
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
            if (adapter != null && profileReceiver != null) {
                context.unregisterReceiver(profileReceiver);
                profileReceiver = null;
            }
            headset = null;
            // Clearing the listener makes a proxy that connects after this stop close itself
            // instead of being kept.
            listener = null;
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        // With no Bluetooth adapter nothing is registered and the callback is never told anything.
        if (adapter == null) {
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only switching off is reported; a missing extra reads as -1 and is ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    callback.onBluetoothConnected(false);
                }
            }
        };
        profileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                // The in-between connecting and disconnecting states are ignored, so the callback
                // sees only settled changes.
                if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                    callback.onBluetoothConnected(state == BluetoothProfile.STATE_CONNECTED);
                }
            }
        };
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        context.registerReceiver(profileReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        // Final copy for the listener, so a late proxy is closed on the adapter that created it
        // even if a later start reassigns the field.
        final BluetoothAdapter proxyAdapter = adapter;
        try {
            listener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (listener != this) {
                        proxyAdapter.closeProfileProxy(profile, proxy);
                        return;
                    }
                    headset = (BluetoothHeadset) proxy;
                    // Reports true when at least one device is connected on the headset profile at
                    // the moment the proxy arrives.
                    callback.onBluetoothConnected(!proxy.getConnectedDevices().isEmpty());
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    headset = null;
                    callback.onBluetoothConnected(false);
                }
            };
            adapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            // Without the Bluetooth permission no headset is seen.
            callback.onBluetoothConnected(false);
        }
    }

    /** Told whether a Bluetooth headset can take the call's audio. */
    public interface CallAudioCallback {
        void onBluetoothConnected(boolean connected);
    }
}
