/*
 * Coroutine body that adds a contact as a pending friend request and reports the result to an
 * optional ContactListener. It stops with code 5 when the account is not ONLINE, and with code 3
 * when a stored contact with a different pin already uses the requested name. Otherwise it marks
 * the contact, may upload a contact backup, hands the send to the MessageService executor and
 * reports the contact through onContactSelected. Each start goes through create, so every run
 * works on a fresh instance holding the same four captured values.
 */
package app.service;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;
import app.listener.ContactListener;

import e.l.a.a.f.f.From;
import e.l.a.a.f.f.Operator;
import e.l.a.a.f.f.SQLOperator;
import e.l.a.a.f.f.Select;
import e.l.a.a.f.f.Where;
import e.l.a.a.f.f.a0.IProperty;

import java.util.List;

import k.a0.a0;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

@DebugMetadata(c = "com.gartanex.qtconnect.services.FriendService$addPendingContact$1", f = "FriendService.kt", l = {}, m = "invokeSuspend")
public final class AddPendingContactTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AmigoRequestHandler service;
    public final ContactListener callback;
    public final String contactName;
    public final Contact contact;

    @Override
    public final Object invokeSuspend(Object result) {
        a0.t5(result);
        // Set before the status check, so every path, the early returns included, leaves autoSync
        // true.
        this.service.autoSync = true;
        if (Account.Companion.getInstance().status != Account.State.ONLINE) {
            Object[] args = new Object[] { Account.Companion.getInstance().status };
            Timber.e("Account Status %s ", args);

            // The listener is optional, and every report in this body is skipped when it is null.
            ContactListener contactListener = this.callback;
            if (contactListener != null) {
                contactListener.onPositionSelected(5);
            }

            return Unit.INSTANCE;
        }
        MessageRepository messageRepository = this.service.databaseHelper;
        String name = this.contactName;
        String value = this.contact.qtPin;
        if (messageRepository == null) {
            throw null;
        }
        IProperty[] properties = new IProperty[0];
        Select select = new Select(properties);
        From<Contact> from = new From<>(select, Contact.class);

        SQLOperator nameCondition = Contact_Table.name.c(name);

        // The query ANDs a name condition with a condition excluding this pin.
        Where where = new Where(from, new SQLOperator[]{ nameCondition });

        Operator.In pinCondition = Contact_Table.qt_pin.notIn(value, new String[]{});
        where.s.E("AND", pinCondition);
        List<Contact> contacts = where.o();

        // A row counts only when another pin has the name, so the contact keeps its own name.
        boolean nameExists = contacts.size() > 0;

        // Example: adding pin X under the name Ana while a row holds Ana with pin Y gives one row
        // and code 3. If only pin X's own row has that name, the list is empty and the add goes
        // ahead.
        if (nameExists) {
            Timber.e("Contact Name already exists");

            ContactListener contactListener2 = this.callback;
            if (contactListener2 != null) {
                contactListener2.onPositionSelected(3);
            }

            return Unit.INSTANCE;
        }
        try {
            // Status 3 and isForced are written to the shared Contact object before the send, so
            // they stay set even if a later step throws.
            this.contact.status = 3;
            this.contact.isForced = true;
            this.service.messageService.setEnabled(false);

            // The backup upload also needs a listener, not just autoSync.
            if (this.callback != null && this.service.autoSync) {
                this.service.uploadContactBackup();
            }

            List<Contact> contacts2 = a0.l4(new Contact[]{ this.contact });
            MessageService messageService = this.service.messageService;
            // sendContactRequests runs later on the executor, so onContactSelected can fire before
            // the request goes out, and exceptions thrown inside the send never reach the catch
            // below.
            messageService.executor.execute(() -> messageService.sendContactRequests(contacts2));
            ContactListener contactListener3 = this.callback;
            if (contactListener3 != null) {
                contactListener3.onContactSelected(this.contact);
            }

        } catch (Exception serviceException) {
            Timber.e(serviceException);
            ContactListener contactListener4 = this.callback;
            if (contactListener4 != null) {
                contactListener4.onPositionSelected(5);
            }
        }
        return Unit.INSTANCE;
    }


    public AddPendingContactTask(AmigoRequestHandler service, ContactListener callback, String contactName, Contact contact, Continuation<?> completion) {
        super(2, (Continuation) completion);
        this.service = service;
        this.callback = callback;
        this.contactName = contactName;
        this.contact = contact;
    }

    // Builds a new instance with the same captured values for each start. The value argument is
    // ignored.
    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        return (Continuation) new AddPendingContactTask(this.service, this.callback, this.contactName, this.contact, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Gets a fresh instance from create and runs its body at once, with Unit as the resumed
        // result.
        return ((AddPendingContactTask) (Continuation) create(p1, (Continuation<?>) p2)).invokeSuspend(Unit.INSTANCE);
    }
}
