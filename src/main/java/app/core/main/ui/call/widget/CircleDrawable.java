/*
 * Paints one anti-aliased circle with a single Paint; setColor, setAlpha and setColorFilter each
 * change that Paint and then invalidate the drawable so the next draw shows the change.
 */
package app.core.main.ui.call.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle centred in the bounds, as the background of the call screen's round buttons.
 */
public class CircleDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setFillColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** The "color" property the call screen animates. */
    public void setColor(int color) {
        setFillColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so the circle always fits: bounds 0,0,120,80 give
        // centre 60,40 and radius 40, touching top and bottom but not the sides.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle are never painted.
        return PixelFormat.TRANSLUCENT;
    }
}
