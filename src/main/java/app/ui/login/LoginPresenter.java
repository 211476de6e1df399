package app.ui.login;

import com.gartanex.qtconnect.model.RetrieveResponseModel;

import app.listener.BaseListener;
import app.service.LoginInteractor;

/**
 * Joins the login screen and LoginInteractor. The interactor reports through callback, which
 * forwards every result to the view.
 */
public final class LoginPresenter {

    public interface LoginView {
        void showRegistrationCode(String registrationCode);

        /** An error message made from an error code; some codes replace the registration panels. */
        void showError(String errorMessage);

        /** A message written by the server, shown as it is. */
        void showServerMessage(String message);

        void onRestoreRequested(RetrieveResponseModel retrieveResponseModel);

        void onLoginSuccess();
    }

    /**
     * The interactor's listener. this$0 is the presenter it belongs to; the interactor reaches the
     * view through it.
     */
    public static final class ViewListener implements BaseListener {
        public final LoginPresenter this$0;

        public ViewListener(LoginPresenter presenter) {
            this.this$0 = presenter;
        }

        @Override
        public void showError(String message) {
            this$0.view.showServerMessage(message);
        }

        @Override
        public void onAccountReady() {
            this$0.view.onLoginSuccess();
        }

        @Override
        public void onContactsRetrieved(RetrieveResponseModel responseModel) {
            this$0.view.onRestoreRequested(responseModel);
        }
    }

    public final LoginView view;
    public final LoginInteractor interactor;
    public final ViewListener callback = new ViewListener(this);

    public LoginPresenter(LoginView view, LoginInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }
}
