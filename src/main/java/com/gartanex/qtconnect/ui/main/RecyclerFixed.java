/*
 * A RecyclerView subclass that adds no behaviour: its three constructors pass context, attributes
 * and default style straight to RecyclerView, so it inflates from layout XML like the base class.
 */
package com.gartanex.qtconnect.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the main screen's list fragments (layout fragment_main).
 */
public class RecyclerFixed extends RecyclerView {

    public RecyclerFixed(Context context) {
        super(context);
    }

    public RecyclerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
