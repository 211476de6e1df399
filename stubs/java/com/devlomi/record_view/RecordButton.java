/*
 * Stand-in for record_view's RecordButton (com.devlomi.record_view): press and hold records through
 * the RecordView, sliding left cancels, releasing finishes. In send mode it is a plain button.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class RecordButton extends AppCompatImageView {
    private RecordView recordView;
    private e.i.a.d clickListener;
    private boolean sendMode;
    private float downX;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setOnRecordClickListener(e.i.a.d listener) {
        this.clickListener = listener;
    }

    /** Send mode: clicks go to the click listeners instead of recording. */
    public void c(boolean sendMode) {
        this.sendMode = sendMode;
    }

    /** Back to rest size after a recording. */
    public void d() {
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sendMode || recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                setScaleX(1.5f);
                setScaleY(1.5f);
                recordView.onActionDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.onActionMove(this, downX - event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recordView.onActionUp(this);
                break;
            default:
                break;
        }
        return true;
    }
}
