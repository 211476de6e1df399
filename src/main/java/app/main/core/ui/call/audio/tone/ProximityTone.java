package app.main.core.ui.call.audio.tone;

import android.media.ToneGenerator;

/**
 * Tones played on the voice-call stream while a call is set up; each names the platform tone it
 * sounds.
 */
public enum ProximityTone {
    /** Ringback heard by the caller until the call is answered or ends (repeats by itself). */
    SONAR(ToneGenerator.TONE_SUP_RINGTONE);

    public final int toneType;

    ProximityTone(int toneType) {
        this.toneType = toneType;
    }
}
