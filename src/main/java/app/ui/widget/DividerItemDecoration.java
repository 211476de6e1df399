/*
 * Reserves space for and draws dividers between RecyclerView items using the theme's list divider
 * drawable. getItemOffsets and onDraw branch on the same orientation field: vertical lists get a
 * bottom offset and a thin inset line below each child, horizontal lists get a right offset and a
 * full-height strip as wide as the divider. The drawable is read once in the constructor and
 * reused for every line by moving its bounds.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute looked up by the constructor; the drawable is read from index 0.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public Drawable divider;

    public int orientation;

    public Context context;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    // 0: horizontal, 1: vertical
    private void setOrientation(int orientation) {
        // 0 and 1 match RecyclerView.HORIZONTAL and VERTICAL; any other value throws, so
        // construction fails.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the last adapter position in vertical mode gets no offset; other vertical items get a
        // bottom offset of the divider's intrinsic height, horizontal items a right offset of its intrinsic width.
        if (orientation == 1 && parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.setEmpty();

        } else if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // draw divider lines onto the canvas
        if (orientation == 1) {
            // 84 dp from the left, 16 dp from the right, in pixels
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // E.g. at density 2.0 the line runs from x = 168 to the parent width minus 32.
            final int left = (int) (84.0f * metrics.density);
            final int right = parent.getWidth() - (int) (16.0f * metrics.density);

            // no divider below the last child
            final int childCount = parent.getChildCount() - 1;
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                // 0.5 dp in pixel
                final int bottom = top + (int) (0.5 * metrics.density);

                // The cast truncates 0.5 dp, so density 2.0 or 3.0 gives a 1 px line. Bounds are
                // set anew for each child because one drawable instance draws every line.
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

        } else {
            // Horizontal strips span the parent's height inside its top and bottom padding.
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each strip starts at the child's right edge plus its right margin and is as wide
                // as the offset getItemOffsets reserves.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
