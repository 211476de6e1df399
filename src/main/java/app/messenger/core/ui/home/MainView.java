package app.messenger.core.ui.home;

import android.content.Intent;

import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.search.SearchResult;

import java.util.List;

/**
 * The main screen as its presenter and its three list adapters see it (MainActivity).
 */
public interface MainView {
    void showConversations(List<Conversation> conversations);

    void showCallLogs(List<CallLog> callLogs);

    void showContacts(List<Contact> contacts);

    void closeScreen();

    void openMigration();

    void updateTabBadge(int count, int tab);

    /** The details screen of a contact's or group's conversation. */
    void openConversation(Conversation conversation);

    void openPendingContact(Contact contact);

    void setSubtitle(String subtitle);

    void navigateToStart(boolean redirectToUrl);

    void showMessage(int id);

    void onCallServiceReady();

    /** Starts a call to the contact. */
    void showContactDetails(Contact contact);

    void openContactRestore();

    void checkBatteryOptimization();

    void shareProfile(Intent intent);

    /** Opens the chat of the conversation (uuid or pin): private for mode 0, group otherwise. */
    void onRecipientsTextChanged(String conversationUUID, int mode);

    void startSelection(int selectedPosition);

    void showForceUpdate(boolean isForce);

    void resetActionMode();

    void onUserDeleted();

    void onSearchResult(SearchResult result);
}
