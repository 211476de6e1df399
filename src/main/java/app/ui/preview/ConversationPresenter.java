/*
 * Passes a batch of conversations and media items to a MessageService, which has to be assigned to
 * the public field before sendConversations is called.
 */
package app.ui.preview;

import com.gartanex.qtconnect.services.MessageService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationPresenter {

    public MessageService messageService;


    public ConversationPresenter(ConversationView view) {
    }


    public void sendConversations(ArrayList<String> conversations, ArrayList<h.a.p.a> models) {
        MessageService service = messageService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMessageService");
            throw null;
        }
        // The import runs on the service's executor, so this method returns before the import
        // finishes.
        service.executor.execute(() -> service.importMediaItems(conversations, models));
    }

}
