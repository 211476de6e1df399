package app.core.main.ui.call.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A swipe track for one round button: dragging the button along the track towards the middle of
 * the screen past three quarters of the way triggers the listener; letting go earlier sends the
 * button back.
 */
public class SwipeButtonView extends View {
    public int color;
    public View button;
    public boolean fromRight;
    public Listener listener;
    public float downX;
    public boolean dragging;

    public SwipeButtonView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The round button this track moves; fromRight when it starts at the right end. */
    public void setButton(View button, boolean fromRight) {
        this.button = button;
        this.fromRight = fromRight;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Draws the track in the button's colour, faint, with round ends. */
    public void init() {
        GradientDrawable track = new GradientDrawable();
        track.setColor(color & 0x00FFFFFF | 0x40000000);
        track.setCornerRadius(1000f);
        setBackground(track);
    }

    /** How far the button can travel: the track less the button's own width. */
    public float travel() {
        return Math.max(getWidth() - (button != null ? button.getWidth() : 0), 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (button == null || !isEnabled()) {
            return false;
        }
        float direction = fromRight ? -1 : 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float moved = Math.max(0, Math.min(travel(), (event.getX() - downX) * direction));
                    button.setTranslationX(moved * direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean done = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(button.getTranslationX()) >= travel() * 0.75f;
                if (done && listener != null) {
                    listener.onSwiped();
                } else {
                    button.animate().translationX(0).setDuration(150).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Told when the button has been swiped across. */
    public interface Listener {
        void onSwiped();
    }
}
