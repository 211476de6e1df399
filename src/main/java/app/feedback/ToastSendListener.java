/*
 * Shows a toast on the held activity whenever a TimeListener reports a finished timing or a reset.
 */
package app.feedback;

import com.gartanex.qtconnect.ui.test.TestActivityTwo;

import app.listener.TimeListener;

import org.jetbrains.anko.DialogsKt;

public final class ToastSendListener implements TimeListener {

    public final TestActivityTwo activity;

    public ToastSendListener(TestActivityTwo activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(long time) {
        DialogsKt.toast(activity, "Time taken: " + time);

    }

    @Override
    public void onReset() {
        // A reset is reported to the user as a failed message send.
        DialogsKt.toast(activity, "Failed in msg sending");

    }
}
