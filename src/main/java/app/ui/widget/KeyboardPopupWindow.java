/*
 * Measures the soft keyboard with an invisible popup that is zero pixels wide, full height and
 * resized by the input method, so its visible display frame ends at the keyboard's top edge. Every
 * global layout of the popup's content computes the keyboard height from that frame and passes it
 * with the current orientation to the listener. A non-zero height is also stored for the
 * orientation it was measured in.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gartanex.qtconnect.R;

/**
 * Zero-width popup window that reports the soft keyboard height and the
 * screen orientation to an {@link OnKeyboardChangeListener} on every layout pass.
 */
public class KeyboardPopupWindow extends PopupWindow {

    public View rootView;
    public View contentView;
    public Activity activity;

    /**
     * Last non-zero height seen in each orientation; these keep their old value when the keyboard
     * closes.
     */
    public int landscapeKeyboardHeight;
    public int portraitKeyboardHeight;

    public OnKeyboardChangeListener listener;

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; its tree observer drives every measurement.
        contentView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(contentView);
        // Adjust-resize makes the popup window shrink above the keyboard instead of being covered
        // by it.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        rootView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering any of the activity while it stays laid out.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (null != contentView) {
                    int keyboardHeight = getKeyboardHeight();
                    int orientation = getScreenOrientation();
                    // A zero height means no keyboard and is reported without touching the stored
                    // heights.
                    if (keyboardHeight == 0) {
                        notifyKeyboardChanged(keyboardHeight, orientation);
                    } else {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            portraitKeyboardHeight = keyboardHeight;
                            notifyKeyboardChanged(keyboardHeight, orientation);
                        } else {
                            landscapeKeyboardHeight = keyboardHeight;
                            notifyKeyboardChanged(keyboardHeight, orientation);
                        }
                    }
                }
            }
        });
    }

    private int getKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        // E.g. a 2000 px tall screen whose visible frame ends at y = 1200 gives a keyboard height
        // of 800.
        return screenSize.y - rect.bottom;
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * With no listener set, the change is dropped.
     */
    public final void notifyKeyboardChanged(int keyboardHeight, int orientation) {
        if (listener != null) {
            listener.onKeyboardChanged(keyboardHeight, orientation);
        }
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(int keyboardHeight, int orientation);
    }
}
