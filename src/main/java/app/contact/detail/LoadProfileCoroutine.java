/*
 * Coroutine body that fetches a contact's profile through the shared QTConnectService instance.
 * When the fetch returns true, it tells the presenter's view to open that contact's profile.
 * create copies the captured presenter and contact into a new instance bound to the given
 * continuation. invoke and invokeSuspend each run the same fetch-then-open steps directly.
 */
package app.contact.detail;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;

import k.a0.a0;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

@DebugMetadata(c = "com.gartanex.qtconnect.ui.contactdetail.ContactDetailPresenter$loadProfile$1", f = "ContactDetailPresenter.kt", l = {}, m = "invokeSuspend")
public final class LoadProfileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // The captured contact and owning presenter are passed unchanged into every instance that
    // create makes.
    public final Contact $contact;
    public final ContactDetailPresenter this$0;

    public LoadProfileCoroutine(ContactDetailPresenter contactDetailPresenter, Contact contact, Continuation continuation) {
        super(2, continuation);
        this.this$0 = contactDetailPresenter;
        this.$contact = contact;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        return (Continuation<Unit>) (Continuation) new LoadProfileCoroutine(this.this$0, this.$contact, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        Intrinsics.checkNotNullParameter(continuation, "completion");
        ContactDetailPresenter presenter = this.this$0;
        Contact contact = this.$contact;
        continuation.getContext();
        a0.t5(Unit.INSTANCE);
        // A false result skips the view call, and the method still returns Unit.
        if (QTConnectService.instance.fetchContactProfile(contact)) {
            presenter.view.openContactProfile(contact);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a0.t5(obj);
        // Same steps as invoke: the view is called only after fetchContactProfile returns true for
        // the captured contact.
        if (QTConnectService.instance.fetchContactProfile(this.$contact)) {
            this.this$0.view.openContactProfile(this.$contact);
        }
        return Unit.INSTANCE;
    }
}
