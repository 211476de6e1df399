package app.service;

import app.data.PreferenceStore;
import app.eventbus.EventBus;

/**
 * Dispatcher for the server broadcasts (packet code 61) that QTConnectService$3 hands over. It
 * runs on its own handler thread and passes each broadcast on to the listeners subscribed for
 * code 61.
 */
public class PreferenceWrapper extends EventBus {

    public static final int BROADCAST = 61;

    public final PreferenceStore prefs;

    public PreferenceWrapper(PreferenceStore prefs) {
        this.prefs = prefs;
        this.threadName = "Broadcast";
    }

    /** data is the whole packet, its two-byte header included; listeners get the payload alone. */
    public void processBroadcast(byte[] data) {
        byte[] payload = new byte[data.length - 2];
        System.arraycopy(data, 2, payload, 0, payload.length);
        dispatch(BROADCAST, (Object) payload);
    }
}
