/*
 * Extends the foreground image view with a badge drawable. The badge is placed by gravity and
 * offset inside the view and is drawn over the content only while badgeVisible is set. Changing
 * the color or text builds a new drawable and marks it unpositioned, so the next draw lays it out
 * again.
 */
package app.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

public class BadgeView extends ForegroundImageView {
	
	public boolean positioned = false;
	public boolean badgeVisible;
	public String badgeText;
	public int gravity = Gravity.BOTTOM | Gravity.END;
	public int offset = 0;
	public Drawable badge;
	public int badgeColor = Color.WHITE;
	
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		
		// badgeText is still null here, so this first badge has no bitmap and draws nothing until
		// setBadgeText supplies text.
		badge = new BadgeDrawable(context, badgeText, badgeColor);
	}
	
	public final void layoutBadge() {
		Rect bounds = badge.getBounds();
		// Fits the badge's intrinsic size into the view's rectangle, moved inward by offset on
		// both axes, and writes the result into the drawable's bounds.
		Gravity.apply(gravity, badge.getIntrinsicWidth(), badge.getIntrinsicHeight(), new Rect(0, 0, getWidth(), getHeight()), offset, offset, bounds);
		badge.setBounds(bounds);
		
		positioned = true;
	}
	
	public void setBadgeVisible(boolean badgeVisible) {
		this.badgeVisible = badgeVisible;
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (badgeVisible) {
			if (!positioned) {
				layoutBadge();
			}
			
			badge.draw(canvas);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		layoutBadge();
	}
	
	public void setBadgeColor(int color) {
		this.badgeColor = color;
		Context context = getContext();
		badge = new BadgeDrawable(context, this.badgeText, this.badgeColor);
		positioned = false;
		invalidate();
	}
	
	public void setBadgeText(String text) {
		this.badgeText = text;
		Context context = getContext();
		badge = new BadgeDrawable(context, this.badgeText, this.badgeColor);
		positioned = false;
		invalidate();
	}
}
