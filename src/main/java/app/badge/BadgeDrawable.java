/*
 * Draws a text badge once into an offscreen bitmap when it is constructed. The badge is a rounded
 * rectangle in the given color, with the text cut out of it and a density-scaled margin around it.
 * The padded size is the intrinsic size, and draw copies the bitmap unscaled to the top-left of
 * the bounds, through a paint that carries any color filter.
 */
package app.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class BadgeDrawable extends Drawable {
	
	public String text;
	public Bitmap bitmap;
	public final Paint paint;
	public int width;
	public int height;
	
	public BadgeDrawable(Context context, String text, int backgroundColor) {
		super();
		
		// bitmap is still null here, so text alone decides; with null text no bitmap is made,
		// width and height stay 0 and draw paints nothing.
		if (bitmap == null && text != null) {
			this.text = text;
			
			float density = context.getResources().getDisplayMetrics().density;
			float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
			
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			textPaint.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
			textPaint.setTextSize(12 * scaledDensity);
			
			float margin = 4 * density;
			float radius = 2 * density;
			
			Rect textBounds = new Rect();
			textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
			
			// At density 2 the margin is 8 px, so text bounds of 30 by 17 give a 46 by 33 bitmap;
			// the int cast drops any fraction.
			height = (int) (margin + textBounds.height() + margin);
			width = (int) (margin + textBounds.width() + margin);
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setHasAlpha(true);
			Canvas canvas = new Canvas(bitmap);
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(backgroundColor);
			canvas.drawRoundRect(0, 0, width, height, radius, radius, paint);
			
			// CLEAR erases the pixels under the glyphs to transparent, which is why the bitmap
			// keeps an alpha channel.
			textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawText(this.text, margin, height - margin, textPaint);
		}
		
		this.paint = new Paint();
	}
	
	@Override
	public void setAlpha(int alpha) {
		
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return width;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return height;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, getBounds().left, getBounds().top, paint);
		}
	}
}
