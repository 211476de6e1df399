/*
 * Completes login once the listener reports a clear: it installs the account as Account.instance
 * and then either restores contacts from backup or finishes at once. A count change is forwarded
 * to handleError as an error code.
 */
package app.service;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;

import app.data.MessageRepository;
import app.listener.BaseListener;
import app.listener.CountListener;

import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.t_2;


public class LoginCallback2 implements CountListener {
    public final LoginInteractor flow;
    public final Account account;

    public LoginCallback2(LoginInteractor loginFlow, Account account) {
        flow = loginFlow;
        this.account = account;
    }

    @Override
    public void onCountChanged(int count) {
        flow.handleError(count);
    }

    @Override
    public void onClear() {
        Account.instance = account;
        MessageRepository repository = flow.keyStore;
        boolean hasContact = false;

        if (repository != null) {
            t_2 select = new t_2(Contact_Table.qt_pin);
            // Any count above zero counts as having contacts; with no keyStore the check is
            // skipped and the backup path is taken.
            hasContact = new k_2<>(select, Contact.class).e() > 0L;
        }

        if (!hasContact) {
            flow.sessionManager.retrieveBackup(new RetrieveCallback(flow));
        } else {
            // With contacts already present, errorCode is reset to 0 before d() and the ready
            // callback.
            account.errorCode = 0;
            account.d();
            BaseListener baseListener = flow.listener;
            if (baseListener != null)
                baseListener.onAccountReady();
        }
    }
}
