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
     * When the animation finishes, the adapter's highlightPosition returns to -1 and the holder's
     * background is cleared to transparent.
     */
    @Override
    public void onAnimationEnd(Animator animation) {

        this.adapter.highlightPosition = -1;
        this.holder.itemView.setBackgroundColor(Color.TRANSPARENT);

    }
}
