/*
 * Runs the messenger home screen, with three tabs (calls, chats, contacts) shown as
 * RecipientListFragment pages in a ViewPager, each backed by its own adapter. onCreate wires one
 * shared ConversationPresenter and the adapters from the application component, sets up the tabs
 * and then handles the launch intent. The presenter reports back through the MainView methods,
 * which move list, badge and subtitle updates onto the UI thread. The current page index decides
 * what the contextual action mode, the search box, the delete dialogs and the options menu act on.
 * onResume checks the account's login and key state and either continues on this screen or sends
 * the user to the login or server URL screen and closes it.
 */
package com.gartanex.qtconnect.ui.main;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.search.SearchResult;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.addcontact.AddContactActivity;
import com.gartanex.qtconnect.ui.addcontact.ShareProfileActivity;
import com.gartanex.qtconnect.ui.backup.contact.ContactBackupActivity;
import com.gartanex.qtconnect.ui.call.CallActivity;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;
import com.gartanex.qtconnect.ui.contackpicker.ContactPickerActivity;
import com.gartanex.qtconnect.ui.contactdetail.ContactDetailActivity;
import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity;
import com.gartanex.qtconnect.ui.gallery.ui.GridViewActivity;
import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity;
import com.gartanex.qtconnect.ui.login.LoginActivity;
import com.gartanex.qtconnect.ui.migration.MigrationActivity;
import com.gartanex.qtconnect.ui.qtweb.QTWebActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;
import com.gartanex.qtconnect.ui.setting.SettingsActivity;

import app.data.PreferenceStore;
import app.di.AppComponent;
import app.listener.search.SearchResultListener;
import app.notify.Notifier;
import app.service.CallManager;
import app.service.GroupSearchCoroutine;
import app.base.BaseActivity;
import app.messenger.core.ui.home.ContextProvider;
import app.messenger.core.ui.home.MainModule;
import app.conversation.ConversationPresenter;
import app.messenger.core.ui.home.MainPresenterFactory;
import app.messenger.core.ui.home.MainView;
import app.messenger.core.ui.home.MainViewProvider;
import app.messenger.core.ui.home.MessageServiceProvider;
import app.messenger.core.ui.home.SubscriptionCallback;
import app.messenger.core.ui.home.SubscriptionManagerProvider;
import app.conversation.list.CallLogAdapter;
import app.conversation.list.CallLogAdapter.CallLogFilter;
import app.conversation.list.CallLogAdapterFactory;
import app.conversation.list.ContactAdapter;
import app.conversation.list.ContactAdapter.ContactFilter;
import app.conversation.list.ConversationAdapter;
import app.messenger.core.ui.home.adapter.SearchAdapter;
import ui.main.fragment.RecipientListFragment;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.TimeUtilsKt;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k.a0.a0;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;


import androidx.fragment.app.FragmentManager;

/**
 * Implements MainView so the presenter can drive this screen, and SearchAdapter.Listener so chat
 * search results come back here. Page indexes are fixed throughout: 0 is call logs, 1 is chats and
 * 2 is contacts.
 */
public class MainActivity extends BaseActivity implements MainView, SearchAdapter.Listener {

    /**
     * A single presenter instance, also held by every adapter, because its provider in onCreate is
     * memoized.
     */
    public ConversationPresenter presenter;
    public ContactAdapter contactAdapter;
    public ConversationAdapter chatAdapter;
    public CallLogAdapter callLogAdapter;
    public SearchAdapter searchAdapter;
    public PreferenceStore preferences;
    @BindView(R.id.chronometer_call_timer)
    public Chronometer mChronometer;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    /**
     * Its current item (0, 1 or 2) picks the adapter that the action menu, delete, search filter
     * and options menu work on.
     */
    public ViewPagerMain viewPager;
    public ActionMode actionMode;
    /**
     * The three pages are created once, when the field is initialised, and TabPagerAdapter.getItem
     * always hands back these same instances, so adapters set on them in onCreate stay attached.
     */
    public RecipientListFragment callsFragment = RecipientListFragment.newInstance(0);
    public RecipientListFragment chatsFragment = RecipientListFragment.newInstance(1);
    public RecipientListFragment contactsFragment = RecipientListFragment.newInstance(2);
    public String[] tabNames;
    public MenuItem searchMenuItem;
    /**
     * Read from the "qtconnect_call" extra, and forwarded to chat screens opened from
     * onRecipientsTextChanged.
     */
    public String ongoingCallId;
    /**
     * Sticky header decoration over searchAdapter; onCreate attaches it to the chats fragment so
     * search results get section headers.
     */
    public StickyRecyclerHeadersDecoration tabMediator;
    /**
     * Set by startSelection just before the action mode starts; onCreateActionMode uses it on the
     * contacts tab as an index into contactAdapter.allContacts.
     */
    public int selectedPosition;
    /**
     * Counts chat-tab queries. filterCurrentTab captures the new value for each query, and a
     * result is shown only if no later query has bumped it. Example: typing "a" then "ab" gives
     * generations 1 and 2, so a late result for "a" finds 2 and is dropped.
     */
    private int searchGeneration;
    /**
     * Callback for the long-press selection mode started by startSelection; its menu and its
     * actions depend on the page that is showing.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_main, menu);
            final MenuItem edit = menu.findItem(R.id.action_edit);
            final MenuItem archive = menu.findItem(R.id.action_archive);
            menu.findItem(R.id.action_delete);
            final MenuItem retry = menu.findItem(R.id.action_retry);
            final MenuItem share = menu.findItem(R.id.action_share);

            // The calls (0) and chats (1) tabs hide edit, archive, retry and share, which leaves
            // only delete. The contacts tab (2) hides archive and shows retry only when the
            // selected contact's status is 0 or 3, while edit and share keep their visibility from
            // the menu resource.
            int position = viewPager.getCurrentItem();

            switch (position) {
                case 0:
                    edit.setVisible(false);
                    archive.setVisible(false);
                    retry.setVisible(false);
                    share.setVisible(false);
                    break;
                case 1:
                    edit.setVisible(false);
                    archive.setVisible(false);
                    retry.setVisible(false);
                    share.setVisible(false);
                    break;
                case 2:
                    // Reads the status from the full allContacts list at selectedPosition, not
                    // from selectedContacts.
                    int status = contactAdapter.allContacts.get(selectedPosition).status;
                    retry.setVisible(status == 0 || status == 3);
                    archive.setVisible(false);
                    break;
            }

            return true;
        }

        // Returning false tells the framework that the menu was not changed, so the visibility
        // chosen in onCreateActionMode stays as it is.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any exception from an action is logged and reported as not handled (false), and the
            // action mode is left open.
            try {
                switch (item.getItemId()) {
                    // Delete only opens a confirmation dialog for the list of the current page: 1
                    // deletes chats, 2 deletes contacts, and any other page deletes call logs. The
                    // action mode is finished later by the dialog's YES handler, not here.
                    case R.id.action_delete:
                        if (viewPager.getCurrentItem() == 1) {
                            deleteConversations(MainActivity.this, chatAdapter.selectedConversations);
                        } else if (viewPager.getCurrentItem() == 2) {
                            deleteContacts(MainActivity.this, contactAdapter.selectedContacts);
                        } else {
                            deleteCallLogs(MainActivity.this, callLogAdapter.selectedLogs);
                        }
                        break;
                    case R.id.action_edit:
                        // Edit, share and retry act on the first selected contact only, and each
                        // one finishes the action mode itself.
                        final Contact selectedContact = contactAdapter.selectedContacts.get(0);
                        Intent ii = new Intent(MainActivity.this, AddContactActivity.class);
                        ii.setAction("edit_contact");
                        ii.putExtra("data", selectedContact);
                        startActivity(ii);
                        actionMode.finish();
                        return true;
                    case R.id.action_share:
                        final Contact selected = contactAdapter.selectedContacts.get(0);
                        shareContact(MainActivity.this, selected);
                        actionMode.finish();
                        return true;
                    case R.id.action_retry:
                        Contact contact = contactAdapter.selectedContacts.get(0);
                        String displayName = contact.getDisplayName();
                        // Sends the contact request again through the presenter's subscription
                        // manager, with a SubscriptionCallback that gets the presenter and the
                        // display name.
                        presenter.subscriptionManager.addContact(contact.qtPin, displayName,
                                new SubscriptionCallback(presenter, displayName), false);
                        actionMode.finish();
                        return true;
                    default:
                        return false;
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
                return false;
            }
            return true;
        }

        // Shows the tab bar again, then ends selection in the first adapter that has a non-empty
        // selection, checked in the order call logs, chats, contacts. Only that one adapter is
        // cleared and redrawn.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            tabLayout.setVisibility(View.VISIBLE);

            if (callLogAdapter != null && callLogAdapter.selectedLogs.size() > 0) {
                callLogAdapter.selectionMode = false;
                callLogAdapter.selectedLogs.clear();
                callLogAdapter.notifyDataSetChanged();
            } else if (chatAdapter != null && chatAdapter.selectedConversations.size() > 0) {
                chatAdapter.selectionMode = false;
                chatAdapter.selectedConversations.clear();
                chatAdapter.notifyDataSetChanged();
            } else if (contactAdapter != null && contactAdapter.selectedContacts.size() > 0) {
                contactAdapter.selectionMode = false;
                contactAdapter.selectedContacts.clear();
                contactAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Confirms and deletes chats. One chat gets a message with its display name and several get
     * one with the count. YES deletes through the presenter and finishes the action mode, while NO
     * only dismisses the dialog and leaves the selection active.
     */
    public static void deleteConversations(MainActivity activity, final List<Conversation> conversations) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        if (conversations.size() == 1) {
            dialogBuilder.setMessage(AppUtils.fromHtml(activity.getString(R.string.delete_conversation, conversations.get(0).getDisplayName())));
        } else {
            dialogBuilder.setMessage(AppUtils.fromHtml(activity.getString(R.string.delete_conversation_multiple, conversations.size())));
        }

        dialogBuilder.setPositiveButton("YES", (dialog, which) -> {
            activity.presenter.deleteConversations(conversations);
            activity.actionMode.finish();
        });

        dialogBuilder.setNeutralButton("NO", (dialog, which) -> dialog.dismiss());

        // Display dialog
        dialogBuilder.create().show();
    }

    /**
     * Same flow as deleteConversations, for contacts: a name-based message for one contact, a
     * count-based message for several, and deletion through the presenter on YES.
     */
    public static void deleteContacts(MainActivity activity, final List<Contact> contacts) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        if (contacts.size() == 1) {
            dialogBuilder.setMessage(AppUtils.fromHtml(activity.getString(R.string.main_contact_delete_msg, contacts.get(0).getDisplayName())));
        } else {
            dialogBuilder.setMessage(AppUtils.fromHtml(activity.getString(R.string.delete_contact_multiple, contacts.size())));
        }

        dialogBuilder.setPositiveButton("YES", (dialog, which) -> {
            activity.presenter.deleteContacts(contacts);
            activity.actionMode.finish();
        });

        dialogBuilder.setNeutralButton("NO", (dialog, which) -> dialog.dismiss());

        // Display dialog
        dialogBuilder.create().show();
    }

    /**
     * Call logs always get the count-based message, and YES passes the list, dialog and button
     * index to confirmDeleteCallLogs.
     */
    public static void deleteCallLogs(MainActivity activity, final List<CallLog> callLogs) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(AppUtils.fromHtml(activity.getString(R.string.delete_call_log, callLogs.size())));

        dialogBuilder.setPositiveButton("YES", (dialog, which) -> {
            activity.confirmDeleteCallLogs(callLogs, dialog, which);
        });

        dialogBuilder.setNeutralButton("NO", (dialog, which) -> dialog.dismiss());

        // Display dialog
        dialogBuilder.create().show();
    }

    /**
     * Builds an https share link that carries contactId (the contact's qtPin) and contactName as
     * query parameters. It then replaces the readable query with its Base64 form and sends the
     * result as plain text through the system chooser.
     */
    public static void shareContact(MainActivity activity, Contact selected) {
        String qtPin = selected.qtPin;
        String displayName = selected.getDisplayName();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("links.example").appendPath("contacts")
                .appendQueryParameter("contactId", qtPin).appendQueryParameter("contactName", displayName);
        String url = builder.build().toString();
        // the query part of the link is sent Base64-encoded
        String encodedQuery = Base64.encodeToString(url.substring(url.lastIndexOf("?") + 1).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
        // Clearing the query from the builder leaves scheme, host and path, and the encoded query
        // is put back after a literal '?'.
        builder.clearQuery();
        String link = builder.toString() + "?" + encodedQuery;
        String message = "You can add \"" + displayName + "\" on QTConnect using this link " + link;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share contact ");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_using)));
    }

    /**
     * Routes a search string to the current page. Calls and contacts use their adapters' Filter
     * objects. Chats run an asynchronous search whose result goes through onSearchResult; an empty
     * string switches back to the plain chat list and reloads it.
     */
    public static void filterCurrentTab(MainActivity activity, String newText) {
        int position = activity.viewPager.getCurrentItem();
        switch (position) {
            case 0:
                // filter call logs
                activity.callLogAdapter.getFilter().filter(newText);
                break;
            case 1:
                // filter chats
                final int generation = ++activity.searchGeneration;
                if (newText.isEmpty()) {
                    activity.chatsFragment.showAdapter(activity.chatAdapter);
                    activity.presenter.loadConversations(false);
                } else {
                    ConversationPresenter mainPresenter = activity.presenter;
                    MessageService messageService = mainPresenter.messageService;
                    // The search result arrives on a background thread; this listener moves it to
                    // the UI thread and shows it only if the generation still matches.
                    SearchResultListener listener = result -> activity.runOnUiThread(() -> {
                        if (generation == activity.searchGeneration) mainPresenter.showSearchResult(result);
                    });
                    GroupService groupService = messageService.groupService;
                    List<Conversation> conversations = messageService.conversations;
                    List<Contact> contacts = Account.instance.roster.getContacts();
                    // Starts a coroutine from Java on the IO dispatcher in a new scope for each
                    // query. GroupSearchCoroutine searches the group service, the message
                    // service's conversations and the roster contacts. Earlier searches are not
                    // cancelled, which is why the generation check exists.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                            kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new GroupSearchCoroutine(groupService, conversations, newText, contacts, listener).searchQuery(scope, continuation));
                }
                break;
            case 2:
                //filter contacts
                activity.contactAdapter.getFilter().filter(newText);
                break;
        }
    }

    @Override
    public void showConversations(final List<Conversation> conversations) {
        // Presenter callbacks may come from other threads, so adapter updates are posted to the UI
        // thread.
        runOnUiThread(() -> chatAdapter.setConversations(conversations));
    }

    /**
     * The missed-call badge counts logs with callStatus 6 that started after "logs_last_seen_time"
     * (0 if never stored, so every such log counts). Example: last seen 1000, with status-6 logs
     * at 900 and 1500, gives a count of 1.
     */
    @Override
    public void showCallLogs(final List<CallLog> callLogs) {
        long callLogLastSeenTime = preferences.preferences.getLong("logs_last_seen_time", 0L);
        int badgeCount = 0;
        for (CallLog callLog : callLogs) {
            if (callLog.callStatus == 6) {
                if (new Date(callLogLastSeenTime).before(new Date(callLog.startTime))) {
                    badgeCount++;
                }
            }
        }
        final int count = badgeCount;
        runOnUiThread(() -> updateCallBadge(callLogs, count));
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void showContacts(final List<Contact> contacts) {
        runOnUiThread(() -> contactAdapter.setContacts(contacts));
    }

    /**
     * Uses the "tab_pro" extra, and defaults to page 1 (chats) when there is no intent or no
     * extra.
     */
    public final void selectTabFromIntent() {
        int tab = 1;
        if (getIntent() != null) {
            tab = getIntent().getIntExtra("tab_pro", 1);
        }
        viewPager.setCurrentItem(tab);
    }

    @Override
    public void openMigration() {
        startActivity(new Intent(this, MigrationActivity.class));
    }

    /**
     * Hides the badge at 0 and caps the text at "9+". Example: 9 shows "9" and 12 shows "9+". It
     * relies on the custom tab views from setupTabIcons; a tab without one is skipped.
     */
    @Override
    public void updateTabBadge(final int count, final int tab) {
        runOnUiThread(() -> {
            View tabView = tabLayout.getTabAt(tab).getCustomView();
            if (tabView != null) {
                TextView tv_count = tabView.findViewById(R.id.tv_count);
                if (count == 0) {
                    tv_count.setVisibility(View.GONE);
                } else {
                    tv_count.setText(count >= 10 ? "9+" : Integer.toString(count));
                    tv_count.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Mode 0 opens contact details and any other mode opens group details, both keyed by the
     * conversation uuid under BUNDLE_CONVERSATION.
     */
    @Override
    public void openConversation(final Conversation conversation) {
        if (conversation.mode == 0) {
            Intent ii = new Intent(this, ContactDetailActivity.class);
            ii.putExtra("BUNDLE_CONVERSATION", conversation.uuid);
            startActivity(ii);
        } else {
            Intent ii = new Intent(this, GroupDetailsActivity.class);
            ii.putExtra("BUNDLE_CONVERSATION", conversation.uuid);
            startActivity(ii);
        }
    }

    @Override
    public void openPendingContact(final Contact contact) {
        Intent intent = new Intent(this, AddContactActivity.class);
        intent.setAction("pending_contact");
        intent.putExtra("data", contact);
        startActivity(intent);
    }

    /**
     * The subtitle is wrapped in small HTML and skipped while the search view is expanded.
     * invalidateOptionsMenu rebuilds the menu, which also assigns searchMenuItem again.
     */
    @Override
    public void setSubtitle(final String subtitle) {
        runOnUiThread(() -> {
            // refrain changing subtitle with online text if user is on search mode
            if (searchMenuItem == null || !searchMenuItem.isActionViewExpanded()) {
                toolbar.setSubtitle(Html.fromHtml("<small>" + subtitle + "</small>"));
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Stops the background service before leaving, then opens the server URL screen if
     * redirectToUrl is true or the login screen otherwise, and finishes this activity.
     */
    @Override
    public void navigateToStart(boolean redirectToUrl) {
        stopService(new Intent(this, QTConnectService.class));
        if (redirectToUrl) {
            startActivity(new Intent(this, ServerUrlActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public void showMessage(int id) {
        runOnUiThread(() -> Toast.makeText(MainActivity.this, id, Toast.LENGTH_SHORT).show());
    }

    /**
     * Reloads all three lists. onStart calls this when the service is already bound.
     */
    @Override
    public void onCallServiceReady() {
        presenter.loadConversations(false);
        presenter.loadContacts();
        presenter.loadCallLogs();
    }

    /**
     * Returns without doing anything when checkAudioPermission reports false, and turns any
     * exception into an "unable to call" toast.
     */
    @Override
    public void showContactDetails(Contact contact) {
        try {
            if (!checkAudioPermission()) return;
            super.showContactDetails(contact);
        } catch (Exception e) {
            e.printStackTrace();
            showShortResourceToastOnUiThread(R.string.error_unable_to_call);
        }
    }

    @Override
    public void openContactRestore() {
        Intent i = new Intent(this, ContactBackupActivity.class);
        i.setAction("restore");
        startActivity(i);
    }

    /**
     * Starts the service in the foreground with action "ui" on every call. On Android M and later
     * it may offer the battery optimization settings, if optimization is on and that settings
     * screen can be resolved.
     */
    @Override
    public void checkBatteryOptimization() {
        Intent serviceIntent = new Intent(this, QTConnectService.class);
        serviceIntent.setAction("ui");
        androidx.core.content.ContextCompat.startForegroundService(this, serviceIntent);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            if (AppUtils.isBatteryOptimized(this) && getPackageManager().resolveActivity(intent, 0) != null) // if Doze is enabled, this Intent can be resolved
            {
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName()
                        + "_preferences", MODE_PRIVATE);
                // -1 means the "don't ask" time was never stored. Any nonzero value is turned into
                // a day count from now, and a stored 0 leaves diff at 0, which suppresses the
                // dialog.
                long lastCheck = sharedPreferences.getLong("pref_disable_doze_ask_later", -1L);
                long diff = 0L;
                if (lastCheck != 0) {
                    diff = TimeUtilsKt.daysBetween(lastCheck, System.currentTimeMillis());
                }
                // The dialog shows when diff is -1 or more than 20. Example: ticking "don't ask"
                // stores the current time, so the dialog returns only once 21 days have passed.
                if (diff == -1 || diff > 20) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.layout_battery_opt, null, false);
                    CheckBox cDontAsk = view.findViewById(R.id.cbDontAsk);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setView(view);
                    alertDialogBuilder.setCancelable(true);
                    // Both buttons store the current time only when the checkbox is ticked; the
                    // positive button then opens the battery settings.
                    alertDialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        if (cDontAsk.isChecked()) {
                            sharedPreferences.edit().putLong("pref_disable_doze_ask_later", System.currentTimeMillis()).apply();
                        }
                        startActivity(intent);
                    });
                    alertDialogBuilder.setNegativeButton("Later", (dialog, which) -> {
                        if (cDontAsk.isChecked()) {
                            sharedPreferences.edit().putLong("pref_disable_doze_ask_later", System.currentTimeMillis()).apply();
                        }
                        dialog.dismiss();
                    });
                    alertDialogBuilder.create().show();
                }
            }
        }
    }

    @Override
    public void shareProfile(Intent intent) {
        startActivity(new Intent(this, ShareProfileActivity.class));
    }

    /**
     * Builds the screen's object graph by hand from the application component, then the toolbar,
     * the pager and tabs, the page listener and the ongoing-call view, and finally handles the
     * launch intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final AppComponent appComponent = ((QTConnectApp) getApplication()).appComponent;
        MainModule mainModule = new MainModule(this, this);
        a0.H(mainModule, MainModule.class);
        a0.H(appComponent, AppComponent.class);
        MainViewProvider viewProvider = new MainViewProvider(mainModule);
        MessageServiceProvider messageServiceProvider = new MessageServiceProvider(appComponent);
        SubscriptionManagerProvider subscriptionManagerProvider = new SubscriptionManagerProvider(appComponent);
        // DoubleCheck.provider memoizes, so every get() on presenterProvider returns the same
        // ConversationPresenter. The field presenter, the contact and chat adapters' presenters
        // and the call log adapter's presenter are therefore one object.
        javax.inject.Provider presenterProvider = dagger.internal.DoubleCheck.provider(new MainPresenterFactory(viewProvider, messageServiceProvider, subscriptionManagerProvider));
        ContextProvider contextProvider = new ContextProvider(mainModule);
        javax.inject.Provider callLogAdapterProvider = dagger.internal.DoubleCheck.provider(new CallLogAdapterFactory(presenterProvider, contextProvider));

        // messageService, callManager and settings are not declared in this class; they are fields
        // of BaseActivity that it fills here.
        MessageService service = appComponent.messageService();
        a0.K(service, "Cannot return null from a non-@Nullable component method");
        messageService = service;
        CallManager manager = appComponent.chatState();
        a0.K(manager, "Cannot return null from a non-@Nullable component method");
        callManager = manager;
        PreferenceStore store = appComponent.preferenceStore();
        a0.K(store, "Cannot return null from a non-@Nullable component method");
        settings = store;

        this.presenter = (ConversationPresenter) presenterProvider.get();
        ConversationPresenter contactPresenter = (ConversationPresenter) presenterProvider.get();
        Context contactContext = mainModule.context;
        a0.K(contactContext, "Cannot return null from a non-@Nullable @Provides method");
        this.contactAdapter = new ContactAdapter(contactPresenter, contactContext);
        ConversationPresenter chatPresenter = (ConversationPresenter) presenterProvider.get();
        Context chatContext = mainModule.context;
        a0.K(chatContext, "Cannot return null from a non-@Nullable @Provides method");
        this.chatAdapter = new ConversationAdapter(chatPresenter, chatContext);
        this.callLogAdapter = (CallLogAdapter) callLogAdapterProvider.get();

        // preferences holds the same kind of store as settings and is read for
        // "logs_last_seen_time" and the restore redirect flag.
        PreferenceStore preferenceStore = appComponent.preferenceStore();
        a0.K(preferenceStore, "Cannot return null from a non-@Nullable component method");
        preferences = preferenceStore;
        a0.K(appComponent.accountStore(), "Cannot return null from a non-@Nullable component method");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // The adapters are handed to the fragments before the pager is attached, so each page has
        // its adapter when the pager first creates it.
        callsFragment.showAdapter(callLogAdapter);
        chatsFragment.showAdapter(chatAdapter);
        contactsFragment.showAdapter(contactAdapter);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages, an offscreen limit of 2 keeps every page created once the pager has
        // laid out.
        viewPager.setOffscreenPageLimit(2);

        tabNames = new String[]{
                getString(R.string.main_tab_call),
                getString(R.string.main_tab_chat),
                getString(R.string.main_tab_contact)
        };
        // setupWithViewPager creates the tabs from the adapter titles. setupTabIcons must run
        // after it, because before that getTabAt returns no tabs to give custom views to.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        searchAdapter = new SearchAdapter(this);
        tabMediator = new StickyRecyclerHeadersDecoration(searchAdapter);
        chatsFragment.itemDecoration = tabMediator;

        // On every page change, the selection mode and the search are closed and the menu is
        // rebuilt, since the clear-call-log item depends on the page. The new page's data is then
        // loaded: calls also schedule the last-seen update, and contacts cancel the friend request
        // notification when the service is running.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (actionMode != null) {
                    actionMode.finish();
                }

                if (searchMenuItem != null) {
                    searchMenuItem.collapseActionView();
                }
                invalidateOptionsMenu();

                switch (position) {
                    case 0:
                        // call log
                        presenter.loadCallLogs();
                        scheduleLastSeenUpdate();
                        break;
                    case 1:
                        // chat logs
                        presenter.loadConversations(false);
                        break;
                    case 2:
                        presenter.loadContacts();
                        QTConnectService service = QTConnectService.instance;
                        if (service != null) {
                            Notifier notifier = service.notificationHelper;
                            if (notifier != null) {
                                notifier.cancelFriendRequest();
                            }
                        }
                        break;
                }
            }
        });

        // Runs after the listener is registered, so moving to a page other than the current one
        // loads that page's data through onPageSelected.
        selectTabFromIntent();
        viewPager.setOffscreenPageLimit(2);

        Chronometer chronometer = findViewById(R.id.chronometer_call_timer);
        View viewOngoingCall = findViewById(R.id.view_call_ongoing);
        viewOngoingCall.setOnClickListener(this::openOngoingCall);

        // A call id in the launch intent is stored here. Without one, the base class refreshes the
        // ongoing-call view at once.
        if (getIntent().hasExtra("qtconnect_call")) {
            ongoingCallId = getIntent().getStringExtra("qtconnect_call");
        }

        if (ongoingCallId == null) {
            super.updateOngoingCallView();
        }

        // Runs last because share and view intents may use the presenter and its message service
        // set up above.
        handleIncomingIntent();
    }

    /**
     * Rebuilds the menu on every invalidateOptionsMenu. Clear call log is hidden outside page 0,
     * create group is hidden unless AppConfig.autoRetry, and the search view is wired to filter
     * the current page and to hide or show the tab bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        searchMenuItem = menu.findItem(R.id.menu_search);
        final MenuItem itemAppLock = menu.findItem(R.id.menu_applock);
        if (!e.j.b.a.a.m.e_2.b().e()) {
            itemAppLock.setVisible(false);
        }

        if (e.j.b.a.a.m.e_2.b().a()) {
            itemAppLock.setIcon(R.drawable.ic_lock_black_24dp);
        }

        // hide clear call log outside the call log tab
        MenuItem clearCallLog = menu.findItem(R.id.menu_clear_call_log);
        if (viewPager.getCurrentItem() != 0) {
            clearCallLog.setVisible(false);
        }
        if (!AppConfig.autoRetry) {
            MenuItem item = menu.findItem(R.id.menu_create_group);
            item.setVisible(false);
        }
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterCurrentTab(MainActivity.this, newText);
                // Returning false leaves SearchView's default handling in place for both change
                // and submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterCurrentTab(MainActivity.this, query);
                return false;
            }
        });
        searchView.setOnSearchClickListener(v -> tabLayout.setVisibility(View.GONE));

        searchView.setOnCloseListener(() -> {
            tabLayout.setVisibility(View.VISIBLE);
            return false;
        });
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                tabLayout.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                tabLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });

        return true;
    }

    /**
     * setIntent must come first, because handleIncomingIntent reads getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) handleIncomingIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_setting: {
                // go setting
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_all_media: {
                Intent viewIntent = new Intent(MainActivity.this, GridViewActivity.class);
                viewIntent.putExtra("BUNDLE_CONVERSATION", "BUNDLE_ALL_CONVERSATION");
                startActivity(viewIntent);
                break;
            }
            case R.id.menu_qt_web:
                Intent intent = new Intent(this, QTWebActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_share: {
                Account account = Account.instance;
                // Builds the share intent from the account's qtPin and display name. It goes on
                // only when that intent is not null, and presenter.view is this activity.
                Intent shareIntent = AppUtils.buildContactShareIntent(account.qtPin, account.userDisplayName);
                if (shareIntent != null) {
                    presenter.view.shareProfile(shareIntent);
                }
                break;
            }

            case R.id.menu_applock: {
                if (e.j.b.a.a.m.e_2.b().a()) {
                    item.setIcon(R.drawable.ic_lock_open_black_24dp);
                    e.j.b.a.a.m.e_2.b().f(false);
                } else {
                    item.setIcon(R.drawable.ic_lock_black_24dp);
                    e.j.b.a.a.m.e_2.b().f(true);
                }

                //refresh app lock icon
                invalidateOptionsMenu();

                break;
            }

            // Empties the in-memory call log list and the stored call logs, with no confirmation
            // dialog, then notifies the service's call log listener if one is set.
            case R.id.menu_clear_call_log: {
                MessageService service = presenter.messageService;
                service.callLogs.clear();
                e.l.a.a.f.f.k_2 query = a0.I0(CallLog.class);
                new e.l.a.a.f.h.a<>(query).a();
                MessageService.CallLogListener listener = service.callLogListener;
                if (listener != null) {
                    listener.onCallLogsChanged();
                }
                break;
            }

            case R.id.menu_add_contact:
                // go add contact
                intent = new Intent(this, AddContactActivity.class);
                intent.setAction("scan_contact");
                startActivity(intent);
                break;
            case R.id.menu_create_group:
                // start create rooms
                startActivity(new Intent(this, CreateGroupActivity.class));
                break;
        }

        // Each case breaks rather than returning, so the base class also sees every item.
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity, running any shared element return transition.
        finishAfterTransition();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 102 is the request code onStart uses for READ_PHONE_STATE.
            case 102:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;
        }
    }


    /**
     * Collapses any open search and resumes the presenter, then checks the account. Normal use
     * needs a non-null serverComponent, a successful login and an unexpired signature certificate;
     * any other state leads to navigateToStart and closeScreen.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }

        presenter.resume();

        boolean shouldRedirect =
                preferences.preferences.getBoolean("should_redirect_to_restore_on_launch", false);
        boolean dbMigrated = AppUtils.isDbMigrated(settings);
        Account account = Account.instance;
        if (account.serverComponent != null && account.isLoginSuccess
                && !AppUtils.isExpired(account.nextKeySet.signatureCertificate)) {
            // An unmigrated database goes to the migration screen first. Otherwise an online
            // account clears the subtitle, and any other status shows a status text and runs the
            // battery optimization check.
            if (!dbMigrated) {
                presenter.view.openMigration();
            } else {
                if (account.status == Account.State.ONLINE) {
                    presenter.view.setSubtitle("");
                } else {
                    presenter.view.setSubtitle(AppUtils.getAccountStatusText(account, QTConnectApp.instance.getApplicationContext()));
                    presenter.view.checkBatteryOptimization();
                }
                // Update flag 1 together with flag 2 asks for a forced update. Flag 1 without flag
                // 2 asks for an optional update only if more than one day has passed since
                // lastUpdateAsk. The contact restore redirect runs only when flag 1 is not set.
                if (account.isUpdateFlagSet(1)) {
                    if (!account.isUpdateFlagSet(2)) {
                        if (TimeUtilsKt.daysBetween(Account.instance.lastUpdateAsk, System.currentTimeMillis()) > 1L) {
                            presenter.view.showForceUpdate(false);
                        }
                    } else {
                        presenter.view.showForceUpdate(true);
                    }
                } else if (shouldRedirect) {
                    presenter.view.openContactRestore();
                }
            }
        } else {
            int errorCode;
            // A failed login with any error code other than 1006 (1006 is the code stored below
            // for expired keys) goes to the server URL screen. Code 1007 first runs onUserDeleted,
            // and a non-empty qtPin is recorded as a non-fatal report.
            if (!account.isLoginSuccess && (errorCode = account.errorCode) != 1006) {
                if (errorCode == 1007) {
                    presenter.view.onUserDeleted();
                }
                if (!account.qtPin.isEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppUtils.formatUserTag("Login false", Account.instance.qtPin)));
                }
                presenter.view.navigateToStart(true);
            } else {
                // Reached when the login succeeded but the server or key check failed, or when the
                // stored error is 1006. Expired keys mark the login failed with 1006, save it and
                // go to login. Example: login succeeded, serverComponent null and keys valid: this
                // is reported and goes to the server URL screen.
                Account.KeySet nextKeySet = account.nextKeySet;
                if (nextKeySet != null && AppUtils.isExpired(nextKeySet.signatureCertificate)) {
                    timber.log.Timber.d("Users key are expired", new Object[0]);
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppUtils.formatUserTag("Users key are expired", account.qtPin)));
                    account.isLoginSuccess = false;
                    account.errorCode = 1006;
                    account.save();
                    presenter.view.navigateToStart(false);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppUtils.formatUserTag(
                            "Key are expired move to server url " + account.errorCode, account.qtPin)));
                    presenter.view.navigateToStart(true);
                }
            }
            presenter.view.closeScreen();
        }

        QTConnectService service = QTConnectService.instance;
        if (service != null)
            service.notificationHelper.clear();

        // serviceBound is base class state. When bound, call logs are reloaded; the calls page
        // also schedules the last-seen update and the contacts page reloads contacts.
        if (serviceBound) {
            presenter.loadCallLogs();
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                scheduleLastSeenUpdate();
            } else if (viewPager != null && viewPager.getCurrentItem() == 2) {
                presenter.loadContacts();
            }
        }
    }


    /**
     * On Android M and later, a logged-in account without READ_PHONE_STATE is asked for it with
     * request code 102. The lists are then reloaded if the service is bound, and the call view and
     * rooted-device check run on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {  // Marshmallow+
            Account account = Account.instance;
            if (account.isLoginSuccess) {
                if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 102);
                }
            }
        }

        if (serviceBound) {
            onCallServiceReady();
        }
        updateOngoingCallView();
        checkRootedDevice();
    }

    /**
     * Mode 0 opens a private chat and any other mode opens a group chat. Call time 0 and the
     * current ongoingCallId are passed along.
     */
    @Override
    public void onRecipientsTextChanged(final String conversationUUID, final int mode) {
        Intent ii;
        if (mode == 0)
            ii = new Intent(this, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversationUUID); // start private chat activity
        else
            ii = new Intent(this, GroupChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversationUUID); // start room chat activity

        ii.putExtra("BUNDLE_CALL_TIME", 0L);
        ii.putExtra("qtconnect_call", ongoingCallId);
        startActivity(ii);
    }

    /**
     * showCallLogs calls this through runOnUiThread. The badge rule is the same as updateTabBadge
     * for tab 0, and while the calls page is showing, scheduleLastSeenUpdate clears the badge
     * again two seconds later.
     */
    public void updateCallBadge(final List<CallLog> callLogs, final int count) {
        callLogAdapter.setLogs(callLogs);
        runOnUiThread(() -> {
            View tabView = tabLayout.getTabAt(0).getCustomView();
            if (tabView != null) {
                TextView tv_count = tabView.findViewById(R.id.tv_count);
                if (count == 0) {
                    tv_count.setVisibility(View.GONE);
                } else {
                    tv_count.setText(count >= 10 ? "9+" : Integer.toString(count));
                    tv_count.setVisibility(View.VISIBLE);
                }
            }
        });

        // if user is on same screen then update last seen time
        if (viewPager.getCurrentItem() == 0) {
            scheduleLastSeenUpdate();
        }

    }

    public void openOngoingCall(View view) {
        Intent i = new Intent(this, CallActivity.class);
        i.putExtra("BUNDLE_CALL_TIME", 0L);
        startActivity(i);
    }

    /**
     * The position must be stored before startActionMode, because onCreateActionMode reads it
     * straight away.
     */
    @Override
    public void startSelection(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        actionMode = startActionMode(actionModeCallback);
    }

    /**
     * Holds the message service's lock while the repository delete, the in-memory removal and the
     * listener call run, so other code synchronized on the service sees the three steps together.
     */
    public void confirmDeleteCallLogs(List<CallLog> callLogs, DialogInterface dialog, int which) {
        callLogAdapter.selectionMode = false;
        MessageService service = presenter.messageService;
        synchronized (service) {
            service.messageRepository.deleteCallLogs(callLogs);
            service.callLogs.removeAll(callLogs);
            MessageService.CallLogListener listener = service.callLogListener;
            if (listener != null) {
                listener.onCallLogsChanged();
            }
        }
        actionMode.finish();
    }

    /**
     * Gives each tab a custom view from custom_tab with its title. The badge methods later look up
     * tv_count inside these views.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabNames.length; i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            View tabView = getLayoutInflater().inflate(R.layout.custom_tab, null);
            TextView title = tabView.findViewById(R.id.tv_title);
            TextView count = tabView.findViewById(R.id.tv_count);
            title.setText(tabNames[i]);
            tabItem.setCustomView(tabView);
        }

    }

    /**
     * The Handler is bound to the calling thread's looper. After two seconds it clears the calls
     * badge, marks logs seen and stores the current time, so later badge counts include only
     * missed calls that started after it. Each call schedules its own run.
     */
    public final void scheduleLastSeenUpdate() {
        new Handler().postDelayed(() -> {
            this.updateTabBadge(0, 0);
            presenter.markCallLogsSeen();
            preferences.writeLong("logs_last_seen_time", System.currentTimeMillis());
        }, TimeUnit.SECONDS.toMillis(2));
    }

    /**
     * Does nothing when AppConfig.useCache is true; isForce chooses both the message and the
     * dialog mode.
     */
    @Override
    public void showForceUpdate(boolean isForce) {

        if (!AppConfig.useCache) {
            runOnUiThread(() -> {
                if (isForce) {
                    showInstallDialog(getString(R.string.update_available_force), isForce);
                } else {
                    showInstallDialog(getString(R.string.update_available), isForce);
                }
            });
        }
    }

    /**
     * Called by the presenter to end any selection mode and bring back the tab bar, which
     * selection or search may have hidden.
     */
    @Override
    public void resetActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserDeleted() {
        if (Account.instance != null) {
            FirebaseCrashlytics.getInstance().log("User is deleted " + Account.instance.qtPin);
        }
        AppUtils.reportDatabaseCleared(MainActivity.this);
    }

    /**
     * Switches the chats page to the search adapter. An empty query in filterCurrentTab switches
     * it back to chatAdapter.
     */
    @Override
    public void onSearchResult(SearchResult result) {
        runOnUiThread(() -> {
            chatsFragment.showAdapter(searchAdapter);
            searchAdapter.setSearchResult(result);
        });
    }

    /**
     * Handles three kinds of intent. SEND or SEND_MULTIPLE with a MIME type either forwards text
     * straight to a known conversation or opens the contact picker with the shared files or text.
     * VIEW with data opens AddContactActivity with that data. Anything else refreshes the ongoing
     * call and, if requested, the tab.
     */
    public final void handleIncomingIntent() {
        Intent i = getIntent();

        String action = i.getAction();
        String type = i.getType();

        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null) {
            String accionn = i.getAction();
            Intent selectContact = new Intent(this, ContactPickerActivity.class);
            ArrayList<Uri> uriList = new ArrayList<>();
            if (Intent.ACTION_SEND.equals(accionn)) {
                boolean isTextMimeType = "text/plain".equals(i.getType());
                // Direct forwarding needs plain text, no stream, and a BUNDLE_CONVERSATION the
                // message service can find. Mode 1 then opens a group chat and any other mode a
                // private chat, each getting all the original extras.
                if (isTextMimeType && i.getParcelableExtra(Intent.EXTRA_STREAM) == null && i.hasExtra("BUNDLE_CONVERSATION")
                        && presenter.messageService.findConversation(i.getStringExtra("BUNDLE_CONVERSATION")) != null) {
                    // share message directly
                    Conversation conversation = presenter.messageService.findConversation(i.getStringExtra("BUNDLE_CONVERSATION"));
                    if (conversation.mode == 1) {
                        Intent sendMessage = new Intent(this, GroupChatActivity.class);
                        sendMessage.replaceExtras(i.getExtras());
                        startActivity(sendMessage);
                    } else {
                        Intent sendMessage = new Intent(this, PrivateChatActivity.class);
                        sendMessage.replaceExtras(i.getExtras());
                        startActivity(sendMessage);
                    }


                } else {
                    // Otherwise the picker gets the original extras (when a conversation is
                    // named), a one-item "SHARE_FILE_URI" list if a stream is attached, and
                    // "SHARE_FILE_TEXT" if text is attached.
                    if (i.getExtras() != null && i.hasExtra("BUNDLE_CONVERSATION")) {
                        selectContact.replaceExtras(i.getExtras());
                    }
                    String shareText = i.getStringExtra(Intent.EXTRA_TEXT);
                    Uri fileUri = i.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (fileUri != null) {
                        uriList.add(fileUri);
                        selectContact.putParcelableArrayListExtra("SHARE_FILE_URI", uriList);
                    }

                    if (shareText != null) {
                        selectContact.putExtra("SHARE_FILE_TEXT", shareText);
                    }
                    startActivity(selectContact);
                }

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(accionn)) {
                if (i.getExtras() != null && i.hasExtra("BUNDLE_CONVERSATION")) {
                    selectContact.replaceExtras(i.getExtras());
                }
                // Multiple items are passed on as the sender's EXTRA_STREAM list without checking
                // it.
                selectContact.putParcelableArrayListExtra("SHARE_FILE_URI", i.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                startActivity(selectContact);

            }

        } else if (Intent.ACTION_VIEW.equals(action) && i.getDataString() != null) {
            Intent addContactIntent = new Intent(this, AddContactActivity.class);
            addContactIntent.setAction(Intent.ACTION_VIEW);
            addContactIntent.setData(i.getData());
            startActivity(addContactIntent);
        } else {
            // Overwrites ongoingCallId, which becomes null when the new intent has no call extra.
            ongoingCallId = i.getStringExtra("qtconnect_call");
            super.updateOngoingCallView();
            if (i.hasExtra("tab_pro")) {
                selectTabFromIntent();
            }
        }
    }

    /**
     * Replaces FragmentPagerAdapter's own page handling. Pages are added to the pager container
     * through the activity's fragment manager with tag "fragment:<position>" and committed at
     * once, allowing state loss.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Slot per page, filled lazily by getItem and emptied by destroyItem.
         */
        public Fragment[] fragments = new Fragment[3];
        /**
         * The same three strings as tabNames, so there are always three pages and three tabs.
         */
        public String[] tabTitles = new String[]
                {
                        getString(R.string.main_tab_call),
                        getString(R.string.main_tab_chat),
                        getString(R.string.main_tab_contact)
                };

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // A page matches a view only if that view is the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Exceptions while adding the fragment are printed, and the fragment is still returned
            // to the pager.
            Fragment frg = getItem(position);
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager == null) {
                    throw null;
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(container.getId(), frg, "fragment:" + position);
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return frg;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager == null) {
                throw null;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Removing the fragment and clearing its slot lets getItem() hand back the same instance
            // when the page is created again.
            transaction.remove(fragments[position]);
            transaction.commitNowAllowingStateLoss();
            fragments[position] = null;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to the calls, chats and contacts fields, so the same instances
            // come back after destroyItem clears a slot.
            if (fragments[position] == null) {
                if (position == 0)
                    fragments[position] = callsFragment;
                else if (position == 1)
                    fragments[position] = chatsFragment;
                else if (position == 2)
                    fragments[position] = contactsFragment;
            }
            return fragments[position];
        }

    }
}
