package app.core.main.ui.call;

import android.view.View;

import com.gartanex.qtconnect.ui.call.CallActivity;

import app.core.main.ui.call.widget.SwipeButtonView;

/**
 * Answers the ringing call once the microphone may be used; without the permission yet, the call
 * screen answers when it is granted.
 */
public class SwipeAnswerListener implements SwipeButtonView.Listener {
    public final CallActivity activity;
    public final SwipeButtonView acceptButton;
    public final SwipeButtonView declineButton;
    public final View endButton;

    public SwipeAnswerListener(CallActivity activity, SwipeButtonView acceptButton, SwipeButtonView declineButton, View endButton) {
        this.activity = activity;
        this.acceptButton = acceptButton;
        this.declineButton = declineButton;
        this.endButton = endButton;
    }

    @Override
    public void onSwiped() {
        acceptButton.setEnabled(false);
        declineButton.setEnabled(false);
        endButton.setEnabled(false);
        activity.ringing = true;
        if (activity.checkAudioPermission()) {
            activity.showInCallControls();
        }
    }
}
