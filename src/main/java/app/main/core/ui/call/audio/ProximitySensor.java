package app.main.core.ui.call.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.main.core.ui.call.audio.tone.ProximityTone;

/**
 * The sounds and screen handling of one call: the caller's ringback tone, the callee's ringtone and
 * vibration, and the proximity wake lock that turns the screen off near the ear.
 */
public class ProximitySensor {
    public final Context preferences;
    public final PowerManager.WakeLock wakeLock;
    public ToneGenerator toneGenerator;
    public Ringtone ringtone;
    public Vibrator vibrator;

    public ProximitySensor(Context context) {
        this.preferences = context;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm == null ? null : pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "qtconnect:call");
    }

    public synchronized void playTone(ProximityTone tone) {
        stopSounds();
        toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
        toneGenerator.startTone(tone.toneType);
    }

    /** Rings with the default ringtone, and vibrates unless the ringer is silent. */
    public synchronized void startRinging() {
        stopSounds();
        AudioManager am = (AudioManager) preferences.getSystemService(Context.AUDIO_SERVICE);
        int mode = am == null ? AudioManager.RINGER_MODE_NORMAL : am.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            ringtone = RingtoneManager.getRingtone(preferences, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (mode != AudioManager.RINGER_MODE_SILENT) {
            vibrator = (Vibrator) preferences.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 1000, 1000}, 0));
            }
        }
    }

    /** An inactive sensor makes no sound: ringing and tones stop. */
    public synchronized void setActive(boolean active) {
        if (!active) {
            stopSounds();
        }
    }

    /**
     * Lets the screen on again: at once, or once nothing is near the sensor any more.
     */
    public synchronized void detach(boolean immediately) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release(immediately ? 0 : PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
        }
    }

    /** Ends the call's sounds and screen handling. */
    public synchronized void release(boolean immediately) {
        stopSounds();
        detach(immediately);
    }

    public final void stopSounds() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
