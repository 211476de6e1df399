/*
 * Screen that only sets its content from the debug layout and holds no state or logic of its own.
 */
package com.gartanex.qtconnect.ui.test;

import android.os.Bundle;

import com.gartanex.qtconnect.R;

import androidx.appcompat.app.AppCompatActivity;

/**
 * In app debug screen
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
    }
}
