package com.gartanex.qtconnect.utis.ui.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module of the app.
 */
public class SampleGlideModule extends AppGlideModule {
}
