/*
 * An ImageView that keeps a checked flag and reports it as android's state_checked in its drawable
 * state, so a state-list drawable can show separate checked and unchecked images. setChecked
 * refreshes the drawable state only when the value actually changes, and toggle goes through
 * setChecked.
 */
package com.gartanex.qtconnect.ui.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

    public static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    /**
     * Writing this public field directly skips refreshDrawableState, so the image keeps its old
     * state until the next refresh.
     */
    public boolean checked;

    public CheckableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so that mergeDrawableStates has room to append state_checked.
        int[] onCreateDrawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            ImageView.mergeDrawableStates(onCreateDrawableState, CHECKED_STATE_SET);
        }
        return onCreateDrawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }
}
