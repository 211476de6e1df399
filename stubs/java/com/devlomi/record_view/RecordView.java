/*
 * Stand-in for record_view's RecordView (com.devlomi.record_view): records audio with MediaRecorder
 * into the audio directory while its RecordButton is held, shows the elapsed time and a slide to
 * cancel hint, and hands the result (file path, length) to the listener. Member names are the ones
 * the app's code uses.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class RecordView extends LinearLayout {
    /** Shorter recordings are dropped. */
    public static final long MIN_MILLIS = 1000;

    /** True while recording. */
    public boolean O;
    /** The slide to cancel hint. */
    public final View J;
    /** The elapsed time. */
    public final Chronometer q;

    private File audioDirectory;
    private e.i.a.b listener;
    private MediaRecorder recorder;
    private File recording;
    private long startedAt;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        q = new Chronometer(context);
        TextView hint = new TextView(context);
        hint.setText("< Slide to cancel");
        J = hint;
        addView(q);
        addView(hint);
        setVisibility(GONE);
    }

    public void setAudioDirectory(File directory) {
        this.audioDirectory = directory;
    }

    public void setOnRecordListener(e.i.a.b listener) {
        this.listener = listener;
    }

    void onActionDown(RecordButton button) {
        File dir = audioDirectory != null ? audioDirectory : getContext().getCacheDir();
        dir.mkdirs();
        recording = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            k(true);
            if (listener != null) {
                listener.b(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
            }
            return;
        }
        O = true;
        startedAt = SystemClock.elapsedRealtime();
        q.setBase(startedAt);
        q.start();
        J.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    void onActionMove(RecordButton button, float slidLeft) {
        if (O && slidLeft > getWidth() / 3f && getWidth() > 0) {
            k(true);
            c(button);
            h();
            if (listener != null) {
                listener.c();
            }
        }
    }

    void onActionUp(RecordButton button) {
        if (!O) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - startedAt;
        String path = recording.getAbsolutePath();
        boolean tooShort = length < MIN_MILLIS;
        k(tooShort);
        c(button);
        h();
        if (listener != null) {
            if (tooShort) {
                listener.c();
            } else {
                listener.d(new e.i.a.s_2(path, length));
            }
        }
    }

    /** Stops recording; with discard the file is deleted. */
    public void k(boolean discard) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                discard = true; // nothing usable was recorded
            }
            recorder.release();
            recorder = null;
        }
        if (discard && recording != null) {
            recording.delete();
        }
        q.stop();
        a();
    }

    /** Hides the given view, then runs the given action if any. */
    public void g(View view, Runnable then) {
        view.setVisibility(GONE);
        if (then != null) {
            then.run();
        }
    }

    /** Hides the recording row. */
    public void b() {
        setVisibility(GONE);
    }

    /** Clears the recording state. */
    public void a() {
        O = false;
    }

    /** Puts the record button back to rest. */
    public void c(RecordButton button) {
        button.d();
    }

    /** After a failed recording. */
    public void i() {
        h();
    }

    /** After a cancelled, too short or finished recording. */
    public void h() {
        g(J, null);
        b();
    }
}
