package app.core.main.ui.call.di;

/**
 * Holds the view for the factories.
 */
public class CallViewModule {
    public final CallView view;

    public CallViewModule(CallView callView) {
        this.view = callView;
    }
}
