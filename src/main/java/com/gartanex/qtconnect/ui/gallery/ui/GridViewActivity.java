/*
 * Shows the media messages of one conversation, or of all of them, in a four-column grid, and lets
 * the user open, share or delete items. onCreate builds the presenter through Dagger factories,
 * then calls loadMedia. loadMedia reads the conversation id from the intent, queries the
 * repository and hands the list to showMessages, which builds the GalleryAdapter. The messages
 * list and the adapter's selection are shared state. The contextual action mode, the dialog
 * callbacks and item clicks all read or change that state, so the adapter must exist before any of
 * them run.
 */
package com.gartanex.qtconnect.ui.gallery.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;

import app.service.CallManager;
import app.data.MessageRepository;
import app.di.AppComponent;
import app.data.PreferenceStore;
import app.base.BaseActivity;
import app.gallery.adapter.GalleryAdapter;
import app.gallery.presenter.ConversationPresenter;
import app.gallery.presenter.ConversationPresenterFactory;
import app.gallery.presenter.ConversationView;
import app.gallery.presenter.ConversationViewModule;
import app.gallery.presenter.ConversationViewProvider;
import app.gallery.presenter.MessageServiceFactory;
import app.gallery.presenter.RepositoryFactory;
import app.eventbus.AppUtils;
import app.ui.widget.DialogHelper;

import h.a.q.g;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import k.a0.a0;

/**
 * The presenter's view calls, the adapter's item clicks and the dialog button callbacks all feed
 * the same messages list and adapter selection.
 */
public class GridViewActivity extends BaseActivity implements ConversationView, GalleryAdapter.ItemClickListener, DialogHelper.DialogCallback {

    /**
     * Replaced as a whole by showMessages; onPositiveClick removes deleted items from it, and
     * onStart checks whether it is empty.
     */
    public List<Message> messages = new ArrayList<>();

    /**
     * Assigned by ButterKnife.bind in onCreate through the generated binding, and null before
     * that.
     */
    @BindView(R.id.recycler_gallery)
    public RecyclerView mRecyclerview;

    /**
     * Created anew on each showMessages call; the action-mode and dialog handlers dereference it
     * without a null check.
     */
    public GalleryAdapter adapter;

    public Toolbar toolbar;

    /**
     * Built in onCreate; loadMedia reads its service, repository, view and conversation.
     */
    public ConversationPresenter presenter;
    /**
     * Contextual bar for multi-selection; every way of ending it runs onDestroyActionMode, which
     * drops the selection.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Only delete and select-all are offered; share shows only for exactly one selected
            // message, so with two selected it stays hidden.
            menu.findItem(R.id.action_delete).setVisible(true);
            menu.findItem(R.id.action_select_all).setVisible(true);
            menu.findItem(R.id.action_info).setVisible(false);
            menu.findItem(R.id.action_forward).setVisible(false);
            menu.findItem(R.id.action_retract).setVisible(false);
            menu.findItem(R.id.action_reply).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(adapter.selectedMessages.size() == 1);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share: {
                    // Share acts only on a single file message; a null share intent shows the
                    // file-missing toast, and non-file messages do nothing.
                    if (adapter.selectedMessages.size() == 1) {
                        Message m = adapter.selectedMessages.get(0);
                        if (m.isFile()) {
                            Intent intent = AppUtils.buildFileShareIntent(GridViewActivity.this, m);
                            if (intent != null) {
                                startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_with)));
                            } else {
                                showShortResourceToastOnUiThread(R.string.file_share_error_file_not_exist);
                            }
                        }
                    }

                    return true;
                }

                case R.id.action_delete: {
                    String title = "";
                    // Deletion waits for confirmation, and the dialog carries R.id.action_delete
                    // so that onPositiveClick knows what to do; the count picks the plural form
                    // and fills it in, for example 3.
                    String body = getResources().getQuantityString(R.plurals.conversation_delete_messages, adapter.selectedMessages.size(), adapter.selectedMessages.size());
                    final String positive = "OK";
                    final String negative = "CANCEL";
                    dialogHelper.showDialog(title, body, positive, negative, R.id.action_delete, false);
                    return true;
                }

                case R.id.action_select_all: {
                    // Works as a toggle: if the selection size equals the messages size,
                    // everything is deselected and the bar ends; otherwise every adapter message
                    // is selected and the count, for example "12", goes to setSubtitle.
                    if (adapter.selectedMessages.size() == messages.size()) {
                        adapter.selectionMode = false;
                        adapter.selectedMessages.clear();
                        adapter.notifyDataSetChanged();
                        clearSelection();
                    } else {
                        adapter.selectionMode = true;
                        adapter.selectedMessages.clear();
                        adapter.selectedMessages.addAll(adapter.messages);
                        String count = "" + adapter.selectedMessages.size();
                        adapter.presenter.view.setSubtitle(count);
                        adapter.notifyDataSetChanged();
                    }
                    // Share is hidden after either branch of the toggle.
                    if (actionMode != null) {
                        actionMode.getMenu().findItem(R.id.action_share).setVisible(false);
                    }
                    return true;
                }

                case R.id.action_retract: {
                    String title = "";
                    String body = getResources().getString(R.string.chat_retract_message);
                    final String positive = "OK";
                    final String negative = "CANCEL";
                    // Retract also only opens a dialog; onPositiveClick acts only on the delete
                    // id.
                    dialogHelper.showDialog(title, body, positive, negative, R.id.action_retract, false);
                    return true;
                }

                default: {
                    // Returning false leaves unknown items to other handlers.
                    return false;
                }
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs both for finish() from clearSelection and when the user closes the bar, so the
            // selection is reset in one place.
            adapter.selectionMode = false;
            adapter.selectedMessages.clear();
            adapter.notifyDataSetChanged();
        }
    };
    public ActionMode actionMode;
    public DialogHelper dialogHelper;

    @Override
    public void onCallServiceReady() {

    }

    @Override
    public void showShortResourceToastOnUiThread(int resource) {
        // The toast is posted to the UI thread, so callers on background threads can use this too.
        runOnUiThread(() -> Toast.makeText(GridViewActivity.this, resource, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void setSelectEnabled(boolean enabled) {
        // Does nothing when no action mode is active.
        if (actionMode != null) {
            actionMode.getMenu().findItem(R.id.action_share).setVisible(enabled);
        }
    }

    @Override
    public void setSubtitle(String count) {
        if (actionMode != null) {
            // The count is shown as the action mode title; with no action mode it is dropped.
            actionMode.setTitle(count);
        }
    }

    @Override
    public void onPositiveClick(int id) {
        if (id == R.id.action_delete) {
            // The toast reads the selection count before the selection is cleared below.
            Toast.makeText(GridViewActivity.this, getResources().getQuantityString(R.plurals.x_messages, adapter.selectedMessages.size(), (adapter.selectedMessages.size())) + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            messages.removeAll(adapter.selectedMessages);
            // Delete a copy of the selection in the background
            List<Message> multiSelectMessages = adapter.selectedMessages;
            // The copy matters because selectedMessages is cleared a few lines later on the UI
            // thread while deleteMessages runs on the service executor; passing the live list
            // could leave the task an empty list.
            List<Message> messagesToDelete = new ArrayList<>();
            messagesToDelete.addAll(multiSelectMessages);
            MessageService service = presenter.service;
            service.executor.execute(() -> service.deleteMessages(messagesToDelete));
            adapter.selectionMode = false;
            adapter.selectedMessages.clear();
            adapter.notifyDataSetChanged();
            clearSelection();
            // When the last item is removed, the activity goes back instead of showing an empty
            // grid.
            if (messages.isEmpty()) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onNegativeClick(int id) {

    }

    @Override
    public void onNeutralClick(int id) {

    }

    @Override
    public void showMessages(List<Message> messages) {
        // The list passed in becomes this activity's list and is the same object given to the
        // adapter's constructor.
        this.messages = messages;
        // A new adapter replaces any previous one along with its selection; Glide.with(this) ties
        // image loading to this activity's lifecycle.
        adapter = new GalleryAdapter(this, messages, com.bumptech.glide.Glide.with(this), presenter);
        adapter.itemClickListener = GridViewActivity.this;
        mRecyclerview.setAdapter(adapter);
    }

    @Override
    public void clearSelection() {
        if (actionMode != null) {
            // Ending the action mode triggers onDestroyActionMode, which clears the adapter
            // selection.
            actionMode.finish();
        }
    }

    @Override
    public void showTitle(String title) {
        // Calls that arrive before onCreate assigns the toolbar are ignored by this check.
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    public void onItemClick(View view, int position) {
        // The position indexes messages, so it must follow the same order as the adapter's list.
        Message message = messages.get(position);
        File file = a0.G1(message);
        // If the file is missing, the file_deleted toast is shown and nothing opens.
        if (file.exists()) {
            int messageType = message.type;
            // Types 0, 1 and 2 open in ItemViewerActivity; any other type is handed to an external
            // app.
            boolean isImage = messageType == 1 || messageType == 2 || messageType == 0;
            if (isImage) {
                Intent intent = new Intent(GridViewActivity.this, ItemViewerActivity.class);
                intent.putExtra("BUNDLE_MESSAGE", message.uuid);
                // The conversation extra is forwarded unchanged, including the all-conversations
                // value.
                intent.putExtra("BUNDLE_CONVERSATION", getIntent().getStringExtra("BUNDLE_CONVERSATION"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                PackageManager packageManager = getPackageManager();

                Uri fileUri;

                try {
                    // relativeFilePath, when set, takes priority over the existing file; a
                    // SecurityException shows a toast and stops before any intent is sent.
                    fileUri = a0.A2(this, message.relativeFilePath != null ? new File(message.relativeFilePath) : file);
                } catch (SecurityException e) {
                    showShortResourceToastOnUiThread(R.string.error_no_permission_to_access_x);
                    return;
                }

                String mimeType = null;
                if (message.relativeFilePath != null) {
                    // The extension is what follows the last dot. "docs/report.pdf" gives "pdf".
                    // "notes." makes the start equal the length, so mimeType stays null. A path
                    // with no dot gives start 0, so the whole path goes to g.c.
                    int extensionStart = message.relativeFilePath.lastIndexOf('.') + 1;
                    if (extensionStart < message.relativeFilePath.length()) {
                        mimeType = g.c(message.relativeFilePath.substring(extensionStart));
                    }
                } else {
                    try {
                        String extension = null;
                        String body = message.body;
                        String path = new URL(body != null ? body.trim() : null).getPath();
                        if (path != null && !path.isEmpty()) {
                            path = path.substring(path.lastIndexOf('/') + 1);
                            path = path.toLowerCase();
                            int dotPos = path.lastIndexOf(".");
                            if (dotPos != -1) {
                                extension = path.substring(dotPos + 1);
                            }
                        }
                        mimeType = g.c(extension);
                    } catch (MalformedURLException e) {
                        // ignore
                    }
                }

                // A null mimeType leaves the intent without an explicit type.
                intent.setDataAndType(fileUri, mimeType);
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // resolveActivity is null when no installed app handles this data and type; the
                // toast then replaces a startActivity call that would throw.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    showShortResourceToastOnUiThread(R.string.error_no_application_found_to_open_file);
                }
            }
        } else
            showShortResourceToastOnUiThread(R.string.file_deleted);
    }


    /**
     * Splits spacing so that every cell keeps an equal width. With spanCount 4 and spacing 8,
     * includeEdge false gives left/right of 0/6, 2/4, 4/2 and 6/0 per column, so each inner gap is
     * 8 and the outer edges are 0.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int column = parent.getChildAdapterPosition(view) % spanCount;
            if (includeEdge) {
                // With includeEdge, the same numbers give 8/2, 6/4, 4/6 and 2/8, so the outer
                // edges also get the full spacing; the first row gets a top margin, and every row
                // gets a bottom margin.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (parent.getChildAdapterPosition(view) < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Without edges, only rows after the first get a top margin, so the grid's top
                // sits flush.
                if (parent.getChildAdapterPosition(view) >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }


    @Override
    public void selectItem(int position) {
        // Opens the contextual bar built by actionModeCallback and keeps it so that later calls
        // can update or finish it.
        actionMode = startActionMode(actionModeCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves like Back.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Must run before anything touches mRecyclerview.
        ButterKnife.bind(this);
        AppComponent appComponent = ((QTConnectApp) getApplication()).appComponent;

        // Wire up the presenter and the dependencies of the base activity
        ConversationViewModule viewModule = new ConversationViewModule(this);
        a0.H(viewModule, ConversationViewModule.class);
        a0.H(appComponent, AppComponent.class);
        ConversationViewProvider viewProvider = new ConversationViewProvider(viewModule);
        MessageServiceFactory messageServiceFactory = new MessageServiceFactory(appComponent);
        RepositoryFactory repositoryFactory = new RepositoryFactory(appComponent);
        // DoubleCheck.provider memoizes: the first get builds the presenter, and later gets return
        // that same instance.
        javax.inject.Provider presenterProvider = dagger.internal.DoubleCheck.provider(new ConversationPresenterFactory(viewProvider, repositoryFactory, messageServiceFactory));
        MessageService service = appComponent.messageService();
        a0.K(service, "Cannot return null from a non-@Nullable component method");
        // Fills the base activity's messageService, settings and callManager fields from the
        // component.
        this.messageService = service;
        PreferenceStore store = appComponent.preferenceStore();
        a0.K(store, "Cannot return null from a non-@Nullable component method");
        this.settings = store;
        CallManager callManager = appComponent.chatState();
        a0.K(callManager, "Cannot return null from a non-@Nullable component method");
        this.callManager = callManager;
        // The presenter must exist before loadMedia below, which dereferences it.
        presenter = (ConversationPresenter) presenterProvider.get();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        loadMedia();
        dialogHelper = new DialogHelper(this);

        // Four columns, spacing taken from the padding_1dp dimension, and no outer edge.
        int spanCount = 4;
        int spacing = getResources().getDimensionPixelSize(R.dimen.padding_1dp);
        boolean includeEdge = false;

        mRecyclerview.setLayoutManager(new GridLayoutManager(this, spanCount));
        mRecyclerview.addItemDecoration(new SpacingItemDecoration(spanCount, spacing, includeEdge));
    }

    public final void loadMedia() {
        Intent i = getIntent();
        if (i != null) {
            // Without this extra nothing loads, and no adapter is created.
            if (i.hasExtra("BUNDLE_CONVERSATION")) {
                String conversationUuid = getIntent().getStringExtra("BUNDLE_CONVERSATION");
                // For the all-conversations value, presenter.conversation is not assigned, so
                // getMediaFiles receives whatever conversation the presenter already holds.
                if ("BUNDLE_ALL_CONVERSATION".equals(conversationUuid)) {
                    presenter.view.showTitle("All media");
                } else {
                    Conversation conversation = presenter.service.findConversationByUuid(conversationUuid);
                    presenter.conversation = conversation;
                    if (conversation != null) {
                        presenter.view.showTitle(conversation.resolveDisplayName());
                    } else {
                        presenter.view.showTitle("");
                    }
                }
                MessageRepository databaseHelper = presenter.repository;
                List<Message> mediaFiles = databaseHelper.getMediaFiles(presenter.conversation);
                // The presenter and the view are handed the same list.
                presenter.messages = mediaFiles;
                presenter.view.showMessages(mediaFiles);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the repository on each start once the list is non-empty; an empty list
        // skips the reload.
        if (!messages.isEmpty()) {
            loadMedia();
        }
    }

}
