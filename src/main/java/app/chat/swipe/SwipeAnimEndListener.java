package app.chat.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;

public class SwipeAnimEndListener extends AnimatorListenerAdapter {
     public final AudioController adapter;
     public final AudioController.PlaybackState holder;

    public SwipeAnimEndListener(
            AudioController adapter,
            AudioController.PlaybackState holder) {

        this.adapter=adapter;
        this.holder=holder;
    }

    /**
     * When the animation finishes, the adapter's highlightState returns to 0 and the holder's
     * background is cleared to transparent.
     */
    @Override
    public void onAnimationEnd(Animator animation) {

        this.adapter.highlightState =0;
        this.holder.itemView.setBackgroundColor(Color.TRANSPARENT);

    }
}
