/*
 * Sizes and places a bubble holding a text view and a status view, with the status at the bottom
 * right, either beside the last text line or on a row of its own. Child ids come from styled
 * attributes and are resolved on attach. onMeasure stores both children's outer sizes and picks
 * the bubble size, and onLayout reuses the stored status size. Until both children are found,
 * sizing and placing stay plain ConstraintLayout.
 */
package com.gartanex.qtconnect.qtviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.AppStyleable;
import app.eventbus.AppUtils;

public class QTChatTextLayout extends ConstraintLayout {
    /**
     * Index 0 holds the text view id and index 1 the status view id; the array is kept so
     * onAttachedToWindow can read them.
     */
    public TypedArray styledAttributes;
    public TextView textView;
    public View statusView;
    public boolean withGroupHeader = false;
    public int totalHeight;
    public int totalWidth;
    public int textOuterWidth;
    public int textOuterHeight;
    public int statusOuterWidth;
    public int statusOuterHeight;
    public ConstraintLayout.LayoutParams textLayoutParams;
    public ConstraintLayout.LayoutParams statusLayoutParams;

    public QTChatTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        styledAttributes = context.obtainStyledAttributes(attrs, AppStyleable.MessageTextStyle, 0, 0);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Lookup waits for attach, by which time children from XML have been added.
            textView = findViewById(styledAttributes.getResourceId(0, -1));
            statusView = findViewById(styledAttributes.getResourceId(1, -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the text at the top left and the status view at the bottom right.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (textView != null && statusView != null) {
            if (withGroupHeader) {
                int destLeft = getPaddingLeft();
                // The text starts 4dp above the top padding but keeps its bottom edge, so it is
                // laid out 4dp taller than its own height.
                int destTop = getPaddingTop() - AppUtils.dpToPx(4.0F);
                int destRight = getPaddingLeft() + textView.getWidth();
                int destBottom = getPaddingTop() + textView.getHeight();
                textView.layout(destLeft, destTop, destRight, destBottom);
                // Coordinates are relative to this view, so right - left is its width; the status
                // box, margins included, sits against the right and bottom padding.
                statusView.layout(
                        right - left - statusOuterWidth - getPaddingRight(),
                        bottom - top - getPaddingBottom() - statusOuterHeight,
                        right - left - getPaddingRight(),
                        bottom - top - getPaddingBottom()
                );
            } else {
                int destLeft = getPaddingLeft();
                int destTop = getPaddingTop();
                int destRight = getPaddingLeft() + textView.getWidth();
                int destBottom = getPaddingTop() + textView.getHeight();
                textView.layout(destLeft, destTop, destRight, destBottom);
                statusView.layout(
                        right - left - statusOuterWidth - getPaddingRight(),
                        bottom - top - getPaddingBottom() - statusOuterHeight,
                        right - left - getPaddingRight(),
                        bottom - top - getPaddingBottom()
                );
            }
        }
    }

    /**
     * Ask all children to measure themselves and compute the measurement of this
     * layout based on the children.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (textView != null && statusView != null && totalWidth > 0) {
            final int maxTextWidth = totalWidth - getPaddingLeft() - getPaddingRight();
            int maxHeight = totalHeight - getPaddingTop() - getPaddingBottom();
            textLayoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            textOuterWidth = textView.getMeasuredWidth() + textLayoutParams.leftMargin + textLayoutParams.rightMargin;
            textOuterHeight = textView.getMeasuredHeight() + textLayoutParams.topMargin + textLayoutParams.bottomMargin;
            statusLayoutParams = (ConstraintLayout.LayoutParams) statusView.getLayoutParams();
            statusOuterWidth = statusView.getMeasuredWidth() + statusLayoutParams.leftMargin + statusLayoutParams.rightMargin;
            statusOuterHeight = statusView.getMeasuredHeight() + statusLayoutParams.topMargin + statusLayoutParams.bottomMargin;
            int textLineCount = textView.getLineCount();
            float curTextWidth = 0;
            if (textLineCount > 0) {
                curTextWidth = textView.getLayout().getLineWidth(textLineCount - 1);
            }
            totalWidth = getPaddingLeft() + getPaddingRight();
            totalHeight = getPaddingTop() + getPaddingBottom();
            // Several lines, and the status fits in the gap after the last line. For example, with
            // a measured text width of 300, a last line of 180 and a status of 100, 280 <= 300, so
            // only the text height counts.
            if (textLineCount > 1 && (statusOuterWidth + curTextWidth) <= textView.getMeasuredWidth()) {
                totalHeight = totalHeight + textOuterHeight;
                totalWidth = totalWidth + textOuterWidth;
            } else if (textLineCount > 1 && (curTextWidth + statusOuterWidth) > maxTextWidth) {
                totalHeight = totalHeight + textOuterHeight + statusOuterHeight;
                totalWidth = totalWidth + textOuterWidth;
            } else if (textLineCount == 1 && (textOuterWidth + statusOuterWidth) > maxTextWidth) {
                totalHeight = totalHeight + textOuterHeight + statusOuterHeight;
                totalWidth = totalWidth + textView.getMeasuredWidth();
            } else {
                totalHeight = totalHeight + textOuterHeight;
                totalWidth = totalWidth + textOuterWidth + statusOuterWidth;
            }
            setMeasuredDimension(totalWidth, totalHeight);
            // Measures again with EXACTLY specs so the constraint children are solved against the
            // chosen size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
        }

    }

    /**
     * Only stores the flag; onLayout reads it on the next pass, and nothing here requests a new
     * layout.
     */
    public void setWithGroupHeader(boolean flag) {
        this.withGroupHeader = flag;
    }
}
