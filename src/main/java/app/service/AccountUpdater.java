package app.service;

import com.gartanex.qtconnect.model.Account;

import app.listener.CountListener;

/**
 * Brings a newly linked account up to date with the server: info.json gives its resources and
 * credentials, then the listener goes on with the login.
 */
public final class AccountUpdater {

    public static void update(Account account, CountListener listener) {
        new KeyUpdater().fetchServerInfo(account, listener);
    }
}
