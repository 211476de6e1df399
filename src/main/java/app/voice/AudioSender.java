/*
 * Captures microphone PCM one frame at a time, encodes it through the native encoder, and sends
 * each result as one UDP datagram to the remote address. run() owns the AudioRecord and effect
 * objects and frees them after the loop. It reads and advances the sequence and start time held in
 * the shared AudioEncoder. It reports failures to VoiceCall through handler messages instead of
 * throwing.
 */
package app.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import qtjni.QtVoice;

import timber.log.Timber;

public class AudioSender implements Runnable {
    public AudioEncoder encoder;
    public DatagramSocket socket;
    public int samplesPerFrame;
    public int sampleRate;
    public VoiceCall call;
    public InetSocketAddress remote;

    public byte[] sendBuffer;


    public PlaybackSink pk;

    public AudioSender(VoiceCall call, AudioEncoder encoder, int sampleRate, int samplesPerFrame,
                       DatagramSocket socket, InetSocketAddress remote) {
        this.call = call;
        this.socket = socket;
        this.samplesPerFrame = samplesPerFrame;
        this.sampleRate = sampleRate;
        this.remote = remote;
        this.encoder = encoder;
        // Output buffer for encode(): 3 bytes per sample plus 7, so 960 samples give 2887 bytes.
        // The returned length decides how much of it is sent.
        sendBuffer = new byte[samplesPerFrame * 3 + 7];

        pk = null;
    }

    @Override
    public void run() {

        /* Prepare Mic Capture */

        int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        /* At least two frames of 16-bit samples */
        int bufferLen = samplesPerFrame * 2 * 2;

        AudioRecord recorder;
        int source;

        // VOICE_COMMUNICATION is used when the platform's highest source constant reaches it;
        // otherwise the source is VOICE_RECOGNITION.
        if (MediaRecorder.getAudioSourceMax() >= MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
            source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else {
            source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        }

        recorder = new AudioRecord(
                source, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(bufferSize, bufferLen));

        /* Suppress noise and echo */
        /* Set if any, not guaranteed */
        NoiseSuppressor ns = null;
        AcousticEchoCanceler aec = null;
        // Both effects attach to the recorder's audio session. create() may return null, so each
        // effect is enabled only when obtained and released after the loop only if non-null.
        if (NoiseSuppressor.isAvailable()) {
            ns = NoiseSuppressor.create(recorder.getAudioSessionId());
            if (ns != null && !ns.getEnabled()) {
                ns.setEnabled(true);
            }
        } else {
            Timber.w("NoiseSuppressor is not provided by the platform");
        }
        if (AcousticEchoCanceler.isAvailable()) {
            aec = AcousticEchoCanceler.create(recorder.getAudioSessionId());
            if (aec != null && !aec.getEnabled()) {
                aec.setEnabled(true);
            }
        } else {
            Timber.w("AcousticEchoCanceler is not provided by platform");
        }

        recorder.startRecording();

        /* One frame of 16-bit PCM */
        int ch = samplesPerFrame * 2;
        byte[] opusBuffer = new byte[ch];
        DatagramPacket pack = new DatagramPacket(sendBuffer, sendBuffer.length, remote);
        int len;

        while (!Thread.interrupted()) {

            /* For any reason if we cannot read, just interrupt the call and let it clean up */
            if ((len = recorder.read(opusBuffer, 0, ch)) == AudioRecord.ERROR_INVALID_OPERATION ||
                    len == AudioRecord.ERROR_BAD_VALUE || len != ch) {

                Timber.e(len != ch ? "Recorder didn't fill buffer" : "AudioRecorder error");
                Timber.e("Recorder didn't fill the buffer. Buffer size: %d , Recorded: %d", ch, len);
                // Message 3 is sent on a read failure, and the break still lets the recorder and
                // effects be released below.
                call.handler.sendEmptyMessage(3);
                break;
            }

            /* Sequence number follows elapsed frames since the first one */
            long nowNanos = System.nanoTime();
            // The first captured frame sets startNanos on the shared encoder, so the elapsed frame
            // count is measured from that capture.
            if (encoder.startNanos == 0) {
                encoder.startNanos = nowNanos;
            }
            int elapsedFrames = (int) ((nowNanos - encoder.startNanos) / encoder.frameDuration);
            int sequence = encoder.sequence;
            // The sequence never lags wall-clock frames. With 20 ms frames, 1 s after the first
            // frame elapsedFrames is 50, and a sequence of 45 jumps to 50. This leaves a gap in
            // the sent numbers instead of a growing delay.
            if (sequence < elapsedFrames) {
                Timber.e("Correction %d to %d", sequence, elapsedFrames);
                encoder.sequence = elapsedFrames;
            }

            len = QtVoice.encode(encoder.encoderHandle, encoder.sequence, opusBuffer,
                    encoder.frameSize, sendBuffer);

            // A negative result is only logged: the sequence still advances and Math.max below
            // sends a 1-byte datagram.
            if (len < 0) {
                Timber.e("Opus Encoding failed with error " + len);
            }
            encoder.sequence++;

            pack.setData(sendBuffer, 0, Math.max(len, 1));
            try {
                long op = System.currentTimeMillis();
                socket.send(pack);
                op = System.currentTimeMillis() - op;
                // Sends that block for more than 20 ms are logged.
                if (op > 20) {
                    Timber.e("Time block :" + op);
                }
            } catch (IOException e) {
                // Send errors while DISCONNECTING or DEAD are ignored and the loop continues until
                // interrupted. Otherwise message 2 is sent and capture stops.
                if (call.getCallState() != VoiceCall.CallState.DISCONNECTING && call.getCallState()
                        != VoiceCall.CallState.DEAD) {
                    Timber.e(e);
                    call.handler.sendEmptyMessage(2);
                    break;
                }
            }

        }
        // stop() is called only on an initialized recorder, while release() runs in every case.
        if (recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
            recorder.stop();
        }
        recorder.release();
        if (ns != null) {
            ns.release();
        }
        if (aec != null) {
            aec.release();
        }
    }
}
