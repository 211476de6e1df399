/*
 * Builds a MessagePresenter by hand from provider factories tied to the app component, then reads
 * the intent to decide which messages to page through. loadMessages sets the presenter's
 * conversation and messages and passes the list to the presenter's view, built from this activity
 * by MessageListViewModule. That view call is what reaches showMessages, which fills the pager.
 * loadMessages needs the presenter, pager and toolbar already set, so onCreate calls it last.
 */
package com.gartanex.qtconnect.ui.gallery.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;

import app.base.BaseActivity;
import app.di.AppComponent;
import app.gallery.adapter.PreviewPagerAdapter;
import app.gallery.presenter.MessageListView;
import app.gallery.presenter.MessageListViewModule;
import app.gallery.presenter.MessageListViewProvider;
import app.gallery.presenter.MessagePresenter;
import app.gallery.presenter.MessagePresenterProvider;
import app.gallery.presenter.MessageServiceFactory;
import app.gallery.presenter.PreviewFragment;
import app.gallery.presenter.RepositoryFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the media of one conversation ("BUNDLE_CONVERSATION", or all of them for
 * "BUNDLE_ALL_CONVERSATION"), opened at the message "BUNDLE_MESSAGE". Coming from message info
 * ("BUNDLE_COMING_FROM" = "info") it shows that one message only. A tap on an item hides or shows
 * the toolbar.
 */
public class ItemViewerActivity extends BaseActivity implements MessageListView, PreviewFragment.PreviewListener {

    public MessagePresenter presenter;
    public ViewPager pager;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_viewer);

        AppComponent appComponent = ((QTConnectApp) getApplication()).appComponent;
        // DoubleCheck.provider caches the first instance, so repeated get calls would return the
        // same presenter; only one get is made here.
        javax.inject.Provider presenterProvider = dagger.internal.DoubleCheck.provider(new MessagePresenterProvider(
                new MessageListViewProvider(new MessageListViewModule(this)),
                new RepositoryFactory(appComponent),
                new MessageServiceFactory(appComponent)));
        presenter = (MessagePresenter) presenterProvider.get();

        pager = findViewById(R.id.item_pager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        loadMessages();
    }

    public final void loadMessages() {
        String conversationUuid = getIntent().getStringExtra("BUNDLE_CONVERSATION");
        String messageUuid = getIntent().getStringExtra("BUNDLE_MESSAGE");
        // With no extra or the all-conversations marker, presenter.conversation keeps its current
        // value, which may be null; the title then becomes empty and getMediaFiles receives that
        // value.
        if (conversationUuid != null && !"BUNDLE_ALL_CONVERSATION".equals(conversationUuid)) {
            presenter.conversation = presenter.messageService.findConversationByUuid(conversationUuid);
        }
        Conversation conversation = presenter.conversation;
        setTitle(conversation != null ? conversation.resolveDisplayName() : "");

        List<Message> messages;
        // The info path yields zero or one message: an unknown uuid leaves the list, and the
        // pager, empty.
        if ("info".equals(getIntent().getStringExtra("BUNDLE_COMING_FROM")) && messageUuid != null) {
            messages = new ArrayList<>();
            Message message = presenter.databaseHelper.getMessageByUuid(messageUuid);
            if (message != null) messages.add(message);
        } else {
            messages = presenter.databaseHelper.getMediaFiles(conversation);
        }
        presenter.messages = messages;
        presenter.view.showMessages(messages);
    }

    @Override
    public void showMessages(List<Message> messages) {
        pager.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager(), messages));
        String messageUuid = getIntent().getStringExtra("BUNDLE_MESSAGE");
        // Linear search by uuid; a message at index 3 gives setCurrentItem(3, false), which jumps
        // there without a scroll animation. With no match, or a null extra, the pager stays on
        // item 0.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).uuid.equals(messageUuid)) {
                pager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public void onPreviewClick() {
        // GONE instead of INVISIBLE also gives up the toolbar's layout space while it is hidden.
        toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity, returning to whatever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCallServiceReady() {
    }
}
