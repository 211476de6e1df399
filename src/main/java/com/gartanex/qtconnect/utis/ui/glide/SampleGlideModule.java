package com.gartanex.qtconnect.utis.ui.glide;

import e.g.a.q.a;

/**
 * Glide module of the app.
 */
public class SampleGlideModule extends a {
}
