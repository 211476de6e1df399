/*
 * First step of a login callback chain. On clear, it asks the interactor's api to bring keys up to
 * date for Account.instance and passes LoginSuccessCallback as the next step. Count changes go to
 * handleError.
 */
package app.service;

import com.gartanex.qtconnect.model.Account;

import app.listener.CountListener;

public class LoginCallback implements CountListener {

    public final LoginInteractor presenter;

    public LoginCallback(LoginInteractor presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClear() {
        LoginInteractor presenter = this.presenter;
        Account account = Account.instance;
        presenter.api.ensureKeysUpToDate(account, new LoginSuccessCallback(presenter, account));
    }

    @Override
    public void onCountChanged(int i) {
        presenter.handleError(i);
    }
}
