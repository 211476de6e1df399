package app.contact.detail;

import android.content.DialogInterface;
import android.content.Intent;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.ui.contactdetail.ContactDetailActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Delete confirmation handler: deletes the conversation's contact, then returns to the main screen.
 */
public final class ShareContactListener implements DialogInterface.OnClickListener {
    public final ContactDetailActivity $activity;

    public ShareContactListener(ContactDetailActivity contactDetailActivity) {
        this.$activity = contactDetailActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ContactDetailPresenter contactDetailPresenter = this.$activity.mPresenter;
        // A missing presenter, conversation or message service ends its branch in a throw, so no
        // partial delete or navigation happens.
        if (contactDetailPresenter != null) {
            ArrayList<Contact> arrayList = new ArrayList<>();
            Conversation conversation2 = contactDetailPresenter.conversation;
            if (conversation2 != null) {
                arrayList.add(conversation2.loadContact());
                MessageService messageService = contactDetailPresenter.messageService;
                if (messageService != null) {
                    // Deleting runs before navigation, so the contact is gone even though this
                    // activity finishes.
                    messageService.deleteContacts(arrayList);
                    Intent intent = new Intent(this.$activity, MainActivity.class);
                    this.$activity.startActivity(intent);
                    // Finishing removes the detail screen from the back stack after MainActivity
                    // starts.
                    this.$activity.finish();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mMessageService");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mConversation");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mPresenter");
        throw null;
    }
}
