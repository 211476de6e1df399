/*
 * Confirm handler for a delete dialog. It wraps the dialog's conversation in a one-element list,
 * asks the dialog's view to delete it, then dismisses the dialog.
 */
package app.conversation.dialogs;

import android.content.DialogInterface;

import com.gartanex.qtconnect.model.Conversation;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDeleteAction extends Lambda implements Function1 {
    public final DeleteDialog deleteDialog;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        DialogInterface receiver$0 = (DialogInterface) obj;
        Intrinsics.checkNotNullParameter(receiver$0, "$receiver");
        ArrayList<Conversation> list = new ArrayList<>();
        list.add(deleteDialog.conversation);
        // The delete request goes out before the dismiss, so the view receives the list even
        // though the dialog closes right after. A new list is built on each call.
        deleteDialog.view.deleteConversations(list);
        receiver$0.dismiss();
        return Unit.INSTANCE;
    }

    public ConfirmDeleteAction(DeleteDialog deleteDialog) {
        super(1);
        this.deleteDialog = deleteDialog;
    }
}
