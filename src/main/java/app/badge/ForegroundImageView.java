/*
 * Reads an optional foreground drawable from the layout attributes and keeps it sized to the view.
 * It also keeps the drawable in step with the view's drawable state, hotspot and jump-to-state,
 * and registers the view as its callback. The foreground is drawn after the image, so it sits on
 * top.
 */
package app.badge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.gartanex.qtconnect.R;

/**
 * An ImageView that draws an optional foreground drawable over its content.
 */
public class ForegroundImageView extends ImageView {

	public Drawable foreground;
	
	public ForegroundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ForegroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The typed array must be recycled once the drawable is read, as done below.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ForegroundView);
		Drawable foreground = array.getDrawable(R.styleable.ForegroundView_android_foreground);
		if (foreground != null) {
			setForeground(foreground);
		}
		array.recycle();
		setOutlineProvider(ViewOutlineProvider.BOUNDS);
	}
	
	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		
		if (foreground != null) {
			if (foreground.isStateful()) {
				foreground.setState(getDrawableState());
			}
		}
	}

	@Override
	public boolean verifyDrawable(Drawable who) {
		// Counting the foreground here lets invalidation requests from its callback redraw this
		// view.
		return super.verifyDrawable(who) || who == foreground;
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (foreground != null) {
			foreground.jumpToCurrentState();
		}
	}

	/**
	 * Returning false lets the view apply alpha without an offscreen layer.
	 */
	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if( foreground != null) {
			// The foreground always gets the whole view as its bounds.
			foreground.setBounds( 0, 0, w, h );
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if( foreground != null ) {
			foreground.draw(canvas);
		}
	}
	
	public void setForeground(Drawable foreground) {
		if (this.foreground != foreground) {
			if (this.foreground != null) {
				// The old drawable is detached and its scheduled frames are cancelled, so it can
				// no longer invalidate or animate this view.
				this.foreground.setCallback(null);
				unscheduleDrawable(this.foreground);
			}
			this.foreground = foreground;
			
			if (foreground != null) {
				// Before the first layout, getWidth and getHeight are 0; onSizeChanged sets the
				// real bounds later.
				foreground.setBounds(0, 0, getWidth(), getHeight());
				setWillNotDraw(false);
				
				this.foreground.setCallback(this);
				
				if (this.foreground.isStateful()) {
					this.foreground.setState(getDrawableState());
				}
			} else {
				setWillNotDraw(false);
			}
			
			invalidate();
		}
	}
	
	@Override
	public void drawableHotspotChanged(float x, float y) {
		super.drawableHotspotChanged(x, y);
		
		if (foreground != null) {
			foreground.setHotspot(x, y);
		}
	}
	
	/**
	 * Returns the foreground drawable of this view, or null if none is set.
	 *
	 * @see #setForeground(Drawable)
	 */
	public Drawable getForeground() {
		return foreground;
	}
}
