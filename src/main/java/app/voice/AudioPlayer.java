/*
 * Plays decoded mono 16-bit PCM on a voice-communication AudioTrack. run() pulls frames from a
 * JitterBuffer in order, writes each to the track once or twice, and returns them to the pool. The
 * constructor builds the track and run() releases it when the loop ends, so an instance plays only
 * once.
 */
package app.voice;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AudioPlayer implements Runnable {

    public AudioTrack track;

    public PlaybackSink pk;
    public JitterBuffer buffer;

    public AudioPlayer(int sampleRate, JitterBuffer b, int frameSamples) {
        buffer = b;

        int len = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        /* Add twice request frame size */
        int deviceLen = frameSamples * 2 * 2;
        // The buffer is the larger of the platform minimum and two frames of 2-byte samples; for
        // example, 960 samples need 3840 bytes.
        len = Math.max(len, deviceLen);

        // From API 26 the builder can request low-latency performance mode. Older versions use the
        // constructor and add the low-latency attribute flag only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            track = new AudioTrack.Builder()
                    .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(len)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .build();
        } else {
            AudioAttributes.Builder ab = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ab.setFlags(AudioAttributes.FLAG_LOW_LATENCY);
            }
            track = new AudioTrack(ab.build(),
                    new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                    len, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        }

        pk = null;
    }


    @Override
    public void run() {
        track.play();
        // An interrupt that arrives while take() is blocked surfaces as InterruptedException and
        // ends the loop through the catch.
        while (!Thread.interrupted()) {
            try {
                PooledFrame frame = buffer.take();
                byte[] data = frame.data;
                int len = data.length;
                track.write(data, 0, len);
                // The jitter buffer sets repeatCount on a silent frame when few frames remain
                // queued. Writing it a second time stretches playback by one frame while the queue
                // refills.
                if (frame.repeatCount != 0) {
                    track.write(data, 0, len);
                }
                // Returns the frame to the pool; the shared empty frame from obtain() ignores this
                // call.
                frame.recycle();
            } catch (InterruptedException ie1) {
                break;
            }
        }
        // Pause, flush, then release: unplayed audio is discarded and the native track is freed,
        // so this object cannot play again.
        track.pause();
        track.flush();
        track.release();
    }
}
