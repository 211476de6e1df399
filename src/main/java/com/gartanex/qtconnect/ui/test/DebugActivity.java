package com.gartanex.qtconnect.ui.test;

import android.os.Bundle;

import com.gartanex.qtconnect.R;

import k.b.k.l_2;

/**
 * In app debug screen
 */
public class DebugActivity extends l_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set only after super.onCreate has initialised the activity.
        setContentView(R.layout.activity_debug);
    }
}
