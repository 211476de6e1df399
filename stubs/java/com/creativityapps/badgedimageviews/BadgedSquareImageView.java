/*
 * Stand-in for BadgedImageViews' BadgedSquareImageView (com.creativityapps.badgedimageviews): a
 * square ImageView that draws a round badge with a short text in its top right corner while the
 * badge is shown.
 */
package com.creativityapps.badgedimageviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BadgedSquareImageView extends AppCompatImageView {
    /** Whether the badge is drawn. */
    public boolean q;
    private String badgeText = "";
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgedSquareImageView(Context context) {
        this(context, null);
    }

    public BadgedSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBadgeText(String text) {
        badgeText = text == null ? "" : text;
        invalidate();
    }

    public String getBadgeText() {
        return badgeText;
    }

    /** Shows or hides the badge. */
    public void b(boolean show) {
        q = show;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!q || badgeText.isEmpty()) {
            return;
        }
        float radius = getWidth() / 5f;
        float cx = getWidth() - radius;
        textPaint.setTextSize(radius);
        canvas.drawCircle(cx, radius, radius, badgePaint);
        canvas.drawText(badgeText, cx, radius - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
