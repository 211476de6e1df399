package app.messenger.core.ui.home;

import android.content.Context;

/**
 * Holds what the main screen hands to its providers: the view and the context.
 */
public final class MainModule {
    public final MainView view;
    public final Context context;

    public MainModule(MainView view, Context context) {
        this.view = view;
        this.context = context;
    }
}
