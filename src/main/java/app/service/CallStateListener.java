/*
 * Callback through which a VoiceCall reports its state changes as event strings.
 */
package app.service;

import app.voice.VoiceCall;

public interface CallStateListener {
    void onCallEvent(VoiceCall call, String event);
}
