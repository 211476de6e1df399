/*
 * Second login step. On clear, it marks the account as logged in, copies the stored
 * supported-features list onto it and calls d(). It then runs ensureKeysUpToDate again, with
 * LoginCallback2 as the next step. Count changes go to handleError.
 */
package app.service;

import com.gartanex.qtconnect.model.Account;

import app.listener.CountListener;

public class LoginSuccessCallback implements CountListener {

    public final LoginInteractor presenter;
    public final Account account;

    public LoginSuccessCallback(LoginInteractor presenter, Account account) {
        this.presenter = presenter;
        this.account = account;
    }

    @Override
    public void onClear() {
        // Both fields are set before account.d() so that call sees them, and before the next key
        // check starts.
        account.isLoginSuccess = true;
        account.supportedFeaturesList = presenter.storage.getSupportedFeatures();
        account.d();
        presenter.api.ensureKeysUpToDate(account, new LoginCallback2(presenter, account));
    }

    @Override
    public void onCountChanged(int progress) {
        presenter.handleError(progress);
    }
}
