package app.service;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;

import app.eventbus.AppUtils;
import app.listener.CountListener;

/**
 * Last key stage of the login: once the next key set is on the server, its renewal is scheduled
 * and LoginCallback2 finishes the login.
 */
public class PostLoginCallback implements CountListener {

    public final LoginInteractor presenter;
    public final Account account;

    public PostLoginCallback(LoginInteractor presenter, Account account) {
        this.presenter = presenter;
        this.account = account;
    }

    @Override
    public void onClear() {
        AppUtils.scheduleUpdateKeyJob(QTConnectApp.instance, account);
        new LoginCallback2(presenter, account).onClear();
    }

    @Override
    public void onCountChanged(int errorCode) {
        presenter.handleError(errorCode);
    }
}
