package droidninja.filepicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    /**
     * Gives each child a grid position for layout animations when an adapter and a
     * GridLayoutManager are set. Otherwise the default behaviour applies.
     */
    @Override
    public void attachLayoutAnimationParameters(View paramView, ViewGroup.LayoutParams paramLayoutParams, int paramInt1, int paramInt2) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (getAdapter() != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParameters = (GridLayoutAnimationController.AnimationParameters) paramLayoutParams.layoutAnimationParameters;
            if (animationParameters == null) {
                animationParameters = new GridLayoutAnimationController.AnimationParameters();
                paramLayoutParams.layoutAnimationParameters = animationParameters;
            }
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            animationParameters.count = paramInt2;
            animationParameters.index = paramInt1;
            animationParameters.columnsCount = spanCount;
            // Rounded up: 10 items in 3 columns give 4 rows, because the partial row is
            // counted.
            animationParameters.rowsCount = ((paramInt2 + spanCount - 1) / spanCount);
            // position counted from the last item
            int invertedIndex = paramInt2 - 1 - paramInt1;
            // Positions are mirrored from the last item, which lands at the last column of the
            // last row. With 10 items in 3 columns, index 9 is column 2, row 3, and index 7 is
            // column 0, row 3. Index 0 is column 2, row 0.
            animationParameters.column = (spanCount - 1 - invertedIndex % spanCount);
            animationParameters.row = (animationParameters.rowsCount - 1 - invertedIndex / spanCount);
        } else {
            super.attachLayoutAnimationParameters(paramView, paramLayoutParams, paramInt1, paramInt2);
        }
    }
}
