package app.feedback;

import com.gartanex.qtconnect.ui.test.TestActivityTwo;

import app.listener.TimeListener;

import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt;

public final class ToastSendListener implements TimeListener {

    public final TestActivityTwo activity;

    public ToastSendListener(TestActivityTwo activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(long time) {
        // The time is shown as received, with no unit or formatting added.
        TypeUtilsKt.W0(activity, "Time taken: " + time);

    }

    @Override
    public void onReset() {
        // Here a reset is reported to the user as a failed send.
        TypeUtilsKt.W0(activity, "Failed in msg sending");

    }
}
