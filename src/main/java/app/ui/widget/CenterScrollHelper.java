/*
 * Smooth scroller for RecyclerView that ends with the target view centered in the visible box
 * rather than aligned to one of its edges.
 */
package app.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterScrollHelper extends LinearSmoothScroller {
    public CenterScrollHelper(Context context) {
        super(context);
    }

    // offset that moves the view's center onto the box's center
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        int childWidth = viewEnd - viewStart;
        int containerWidth = boxEnd - boxStart;
        int centerContainerOffset = containerWidth / 2 + boxStart;
        int childOffset = childWidth / 2 + viewStart;

        // snapPreference is ignored; e.g. box 0 to 1000 and view 100 to 300 give 500 minus 200, a
        // delta of 300.
        return centerContainerOffset - childOffset;
    }
}
