package app.conversation;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.search.SearchResult;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import app.messenger.core.ui.home.MainView;
import app.service.AmigoRequestHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the main screen (MainActivity) and of its three list adapters: loads the call logs,
 * chats and contacts into the view, opens chats, deletes, and follows the message service's changes
 * while the screen is resumed.
 */
public class ConversationPresenter implements MessageService.ServiceCallbacks, MessageService.RefreshCallback {
    public final MainView view;
    public final MessageService messageService;
    /** Resends a contact's request (the retry action). */
    public final AmigoRequestHandler subscriptionManager;

    public ConversationPresenter(MainView view, MessageService messageService, AmigoRequestHandler subscriptionManager) {
        this.view = view;
        this.messageService = messageService;
        this.subscriptionManager = subscriptionManager;
    }

    /** The chats, and the count of chats with unread messages on the chats tab. */
    public void loadConversations(boolean prefetch) {
        List<Conversation> conversations = messageService.getSortedConversations();
        int unread = 0;
        for (Conversation conversation : conversations) {
            if (conversation.countUnread() > 0) {
                unread++;
            }
        }
        view.showConversations(conversations);
        view.updateTabBadge(unread, 1);
    }

    /** The contacts tab: the roster but the contacts deleted here; requests not yet accepted show their badge. */
    public void loadContacts() {
        List<Contact> contacts = new ArrayList<>();
        for (Contact contact : Account.instance.roster.getContacts()) {
            if (!contact.isDeleted()) contacts.add(contact);
        }
        view.showContacts(contacts);
    }

    public void loadCallLogs() {
        view.showCallLogs(new ArrayList<CallLog>(messageService.callLogs));
    }

    /** Missed calls seen: their notification count starts again. */
    public void markCallLogsSeen() {
        QTConnectService service = QTConnectService.instance;
        if (service != null && service.notificationHelper != null) {
            service.notificationHelper.resetMissedCalls();
        }
    }

    public void deleteConversations(List<Conversation> conversations) {
        messageService.deleteConversations(new ArrayList<>(conversations));
        loadConversations(false);
    }

    public void deleteContacts(List<Contact> contacts) {
        messageService.deleteContacts(new ArrayList<>(contacts));
        loadContacts();
        loadConversations(false);
    }

    public void showSearchResult(SearchResult result) {
        view.onSearchResult(result);
    }

    /**
     * Opens the chat of the given conversation, or of the pin's conversation in the given mode. A
     * contact whose request is not yet accepted opens its pending screen instead, unless
     * skipPending is set.
     */
    public void selectContact(String qtPin, int mode, boolean skipPending, Conversation conversation) {
        if (conversation == null) {
            Contact contact = Account.instance.roster.findContact(qtPin);
            if (!skipPending && contact != null && !contact.isInRoster()) {
                view.openPendingContact(contact);
                return;
            }
            conversation = messageService.getOrCreateConversation(qtPin, mode);
        }
        view.onRecipientsTextChanged(conversation.uuid, conversation.mode);
    }

    /** The display name for a pin, the pin itself when nobody by that pin is known. */
    public String resolveName(String qtPin) {
        String name = messageService.resolveDisplayName(qtPin);
        return name == null ? qtPin : name;
    }

    /** While resumed, the lists follow the message service's changes. */
    public void resume() {
        messageService.chatListener = this;
        messageService.refreshListener = this;
        messageService.callLogListener = this::loadCallLogs;
    }

    public void pause() {
        if (messageService.chatListener == this) {
            messageService.chatListener = null;
        }
        if (messageService.refreshListener == this) {
            messageService.refreshListener = null;
        }
        messageService.callLogListener = null;
    }

    @Override
    public void onConversationsChanged(boolean prefetch) {
        loadConversations(prefetch);
    }

    @Override
    public void onLoadingCleared() {
        loadConversations(false);
    }

    @Override
    public void onMessageChanged(Message message) {
        loadConversations(false);
    }

    @Override
    public void onRefresh() {
        loadContacts();
    }
}
