package app.core.main.ui.call.widget;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The call screen's two easing curves: controls coming in slow down as they settle, controls going
 * away speed up as they leave.
 */
public final class AnimationInterpolators {
    public static final TimeInterpolator SLOW_INTERPOLATOR = new DecelerateInterpolator(1.5f);
    public static final TimeInterpolator FAST_INTERPOLATOR = new AccelerateInterpolator(1.5f);

    private AnimationInterpolators() {
    }
}
