/*
 * Listens for a swipe on the call screen and acts only through the views and the activity it is
 * given.
 */
package app.core.main.ui.call;

import android.view.View;

import com.gartanex.qtconnect.ui.call.CallActivity;

import app.core.main.ui.call.widget.SwipeButtonView;

/**
 * Declines the ringing call: the answer side goes away and the call is hung up.
 */
public class SwipeDeclineListener implements SwipeButtonView.Listener {
    public final CallActivity activity;
    public final SwipeButtonView acceptButton;
    public final SwipeButtonView declineButton;
    /**
     * Typed as a plain View: on decline it is hidden, not disabled.
     */
    public final View answerButton;

    public SwipeDeclineListener(CallActivity activity, SwipeButtonView acceptButton, SwipeButtonView declineButton, View answerButton) {
        this.activity = activity;
        this.acceptButton = acceptButton;
        this.declineButton = declineButton;
        this.answerButton = answerButton;
    }

    @Override
    public void onSwiped() {
        // Both swipe buttons are disabled before hangUp, so neither can report another swipe while
        // the call ends.
        acceptButton.setEnabled(false);
        declineButton.setEnabled(false);
        answerButton.setVisibility(View.GONE);
        activity.hangUp();
    }
}
