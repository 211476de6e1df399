/*
 * Carries a MessageInfoView so ViewModuleProvider can hand it to the injection graph.
 */
package di.factory;

public class ViewModule {
    public final MessageInfoView view;

    public ViewModule(MessageInfoView view) {
        this.view = view;
    }
}
