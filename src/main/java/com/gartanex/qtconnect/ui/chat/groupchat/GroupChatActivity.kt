/*
 * Runs the group chat screen on top of the shared chat activity. It builds its presenter and
 * services from the application's component before the base activity is created. After that it
 * wires an @-mention processor and a participant picker list into the message edit field. The
 * presenter drives the screen back through the view methods: toolbar subtitle, error banners, the
 * mentions list and the single-admin warning. Sending passes through resetComposer, which trims
 * the text, checks its UTF-8 size and queues it with a copy of the tracked mentions on the
 * presenter's executor. The edit field and mentions list are looked up only after super.onCreate
 * returns.
 */
package com.gartanex.qtconnect.ui.chat.groupchat

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.ViewIds
import app.di.AppComponent
import app.listener.group.GroupUpdateListener
import app.service.CheckSingleAdminTask
import app.chat.groupchat.ChatViewFactory
import app.chat.groupchat.ErrorShowRunnable
import app.chat.groupchat.FileServiceFactory
import app.chat.groupchat.GroupChatModule
import app.chat.groupchat.GroupChatPresenter
import app.chat.groupchat.GroupChatPresenterFactory
import app.chat.groupchat.GroupChatView
import app.chat.groupchat.GroupServiceFactory
import app.chat.groupchat.HideErrorRunnable
import app.chat.groupchat.MessageServiceFactory
import app.chat.groupchat.SendMessageRunnable
import app.chat.mentions.MentionClickListener
import app.chat.mentions.MentionEntry
import app.chat.mentions.MentionInputListener
import app.chat.mentions.MentionItemTouchListener
import app.chat.mentions.MentionProcessor
import app.chat.mentions.MentionTextWatcher
import app.chat.mentions.MentionUtils
import app.chat.mentions.MentionsAdapter
import app.chat.mentions.MentionsListener
import app.eventbus.AppUtils
import app.ui.widget.ComposeState

import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.model.group.GroupDetail
import com.gartanex.qtconnect.model.group.GroupMentionsModel
import com.gartanex.qtconnect.ui.chat.ChatActivity
import com.gartanex.qtconnect.ui.chat.views.EditMessage
import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity
import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity

import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import javax.inject.Provider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert

/**
 * Serves as the presenter's view, the edit field's keyboard listener, the mention processor's
 * suggestion and query listener, and the receiver of the single-admin warning through
 * onGroupUpdated.
 */
class GroupChatActivity : ChatActivity(), GroupChatView, EditMessage.KeyboardListener,
        MentionsListener, MentionInputListener, GroupUpdateListener {

    /**
     * Set in onCreate once the edit field is found. startEditing, resetComposer and the list's
     * touch handler all read its tracker, so none of them may run before onCreate.
     */
    lateinit var mentions: MentionProcessor
    /**
     * Refers to the same object as the base class's mPresenter.
     */
    lateinit var groupChatPresenter: GroupChatPresenter
    /**
     * Created by setupMentionsList. allModels holds every participant, while items holds the
     * entries currently shown, which may be filtered.
     */
    lateinit var mentionsAdapter: MentionsAdapter

    /**
     * Set only by onGroupUpdated. While it is false, each showParticipants call that has a group
     * detail launches another single-admin check.
     */
    var adminWarningShown = false

    /**
     * Cancelled in onDestroy, so checks still running stop with the screen.
     */
    private val adminCheckScope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Build the injection graph for this screen
        val module = GroupChatModule(this)

        // checkNotNull throws at once if the application has no component, before anything else is
        // built.
        val appComponent = Preconditions.checkNotNull((application as QTConnectApp).appComponent)
        val mainComponent = appComponent
        // checkBuilderRequirement throws if the module or the component is null.
        Preconditions.checkBuilderRequirement(module, GroupChatModule::class.java)
        Preconditions.checkBuilderRequirement(mainComponent, AppComponent::class.java)

        // DoubleCheck.provider memoizes its factory, so every get on this provider returns the
        // same view instance. The three service factories below are passed in without that
        // wrapper.
        val viewFactory = DoubleCheck.provider(ChatViewFactory(module))
        val messageServiceFactory = MessageServiceFactory(mainComponent)
        val fileServiceFactory = FileServiceFactory(mainComponent)
        val groupServiceFactory = GroupServiceFactory(mainComponent)
        // Also memoized, so the get call further down yields the one presenter used for the rest
        // of this screen.
        val chatPresenterFactory: Provider<GroupChatPresenter>? =
            DoubleCheck.provider(
                GroupChatPresenterFactory(viewFactory, messageServiceFactory, fileServiceFactory, groupServiceFactory)
            )

        // The base activity's message service, chat state and preferences are assigned here,
        // before super.onCreate, so they are in place while it runs.
        messageService = Preconditions.checkNotNull(
            appComponent.messageService(), "Cannot return null from a non-@Nullable component method"
        )
        callManager = Preconditions.checkNotNull(
            appComponent.chatState(), "Cannot return null from a non-@Nullable component method"
        )
        settings = Preconditions.checkNotNull(
            appComponent.preferenceStore(), "Cannot return null from a non-@Nullable component method"
        )
        // Both presenter fields are set before super.onCreate, so the base class already has a
        // presenter during its own creation.
        groupChatPresenter = chatPresenterFactory!!.get()
        mPresenter = groupChatPresenter
        super.onCreate(savedInstanceState)

        setupMentionsList()

        val editMessage: EditMessage? = findViewCached(ViewIds.edit_message) as EditMessage?
        if (editMessage == null)
            // A missing edit field stops creation here instead of failing later inside the mention
            // processor.
            throw IllegalArgumentException("EditText must not be null.")

        mentions = MentionProcessor(this, editMessage, null)

        // Shows and hides the mentions list
        mentions.suggestionsListener = this

        // Receives the typed mention query
        mentions.queryListener = this

        // Attach the text watcher to the edit field.
        if (mentions.textWatcher == null) {
            mentions.textWatcher = MentionTextWatcher(mentions)
        }
        // The watcher and click listener are created only if absent. startEditing detaches and
        // then reattaches these same instances.
        mentions.editText.addTextChangedListener(mentions.textWatcher)

        // Attach the click listener to the edit field.
        if (mentions.clickListener == null) {
            mentions.clickListener = MentionClickListener(mentions)
        }
        mentions.editText.setOnClickListener(mentions.clickListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the group creation screen in add mode with this group's key. Request code 100
            // goes both in the extras and to startActivityForResult. If groupDetail is null, the
            // key extra is null.
            R.id.menu_add_participant -> {
                val intent = Intent(this@GroupChatActivity, CreateGroupActivity::class.java)
                intent.action = "add_participants"
                intent.putExtra("grp_id_key", groupChatPresenter.groupDetail?.groupIdentityKey)
                intent.putExtra("request_code", 100)
                startActivityForResult(intent, 100)
            }

            // The group details item opens the details screen through showChatLost.
            R.id.menu_group_details -> {
                showChatLost()
            }
        }

        // super is reached for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_group_chat, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPositiveClick(i: Int) {
        // Retraction is sent only when the conversation has a group detail and that group is
        // active. Both other cases show the same retraction error. super.onPositiveClick runs for
        // every action after this check.
        if (i == R.id.action_retract) {
            val messages: List<Message> = mMessageAdapter.selectedMessages
            val currentConversation = groupChatPresenter.conversation
            if (currentConversation != null) {
                val groupDetail = currentConversation.getGroupDetail()
                if (groupDetail != null && groupDetail.isActive()) {
                    groupChatPresenter.groupService.deleteMessages(messages, groupChatPresenter.conversation)
                } else {
                    groupChatPresenter.view.showErrorResId(R.string.error_group_retraction)
                }
            } else {
                groupChatPresenter.view.showErrorResId(R.string.error_group_retraction)
            }
        }
        super.onPositiveClick(i)
    }

    override fun onDestroy() {
        super.onDestroy()
        groupChatPresenter.loadJob?.cancel()
        // A cancelled scope cannot launch again; that does not matter here because the scope lives
        // only as long as this activity.
        adminCheckScope.cancel()
    }

    /**
     * Can run both from onCreate and from showMentions. Each call installs a new adapter and adds
     * another decoration and touch listener to the list.
     */
    fun setupMentionsList() {
        val mentionsList: RecyclerView = findViewById(R.id.mentions_list)

        mentionsList.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))

        mentionsAdapter = MentionsAdapter(groupChatPresenter, this)
        mentionsList.adapter = mentionsAdapter

        // Decorate the list items
        val itemDecoration = h.a.q.b(this, 1)
        mentionsList.addItemDecoration(itemDecoration)

        // Tapping a participant inserts it as a mention at the last "@".
        mentionsList.addOnItemTouchListener(MentionItemTouchListener(this, object : MentionItemTouchListener.OnMentionSelected {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes items, the filtered list, so the entry picked matches the
                // row shown. The display name falls back to the server name when name is null.
                val mentionAuthor = mentionsAdapter.items[position] as GroupMentionsModel
                val mentionPerson = MentionEntry().apply {
                    mentionPin = MentionUtils.clean(mentionAuthor.qtPin)
                    mentionName = mentionAuthor.name
                        ?.let { MentionUtils.clean(it) }
                        ?: MentionUtils.clean(mentionAuthor.serverName)
                }

                val tracker = mentions.tracker
                // A blank name throws before the edit text is touched.
                if (MentionUtils.isBlank(mentionPerson.mentionName)) {
                    throw IllegalArgumentException("The mentions name must be set before inserting into the EditText view.")
                }
                mentionPerson.mentionLength = mentionPerson.mentionName.length
                val selectionEnd = tracker.editText.selectionEnd
                // Only the text before the cursor is searched for the last '@'. Example: for "hi
                // @jo" with the cursor at 6, lastIndexOf is 3. "@jo" (3..6) is deleted and "Ann "
                // is inserted at 3. The cursor moves to 3 + 3 + 1 = 7, just after the trailing
                // space. The '@' itself is removed.
                val lastIndexOf = tracker.editText.text.toString().substring(0, selectionEnd).lastIndexOf("@")
                if (lastIndexOf != -1) {
                    val cursorPosition = mentionPerson.mentionName.length + lastIndexOf + 1
                    tracker.editText.text.delete(lastIndexOf, selectionEnd)
                    tracker.editText.text.insert(lastIndexOf, mentionPerson.mentionName + " ")
                    // Toggle the input type to reset the keyboard's suggestions
                    val inputType = tracker.editText.inputType
                    tracker.editText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    tracker.editText.inputType = inputType
                    tracker.editText.setSelection(cursorPosition)
                    // The entry records where the name starts. highlightMentions then restyles
                    // every tracked mention.
                    mentionPerson.mentionOffset = lastIndexOf
                    tracker.mentions.add(mentionPerson)
                    tracker.highlightMentions()
                }
                // The list is hidden whether or not an '@' was found before the cursor.
                mentions.suggestionsListener.setMentionsListVisible(false)
            }
        }))
    }

    override fun showProgress(state: ComposeState, sentLength: Int) {
        var representation: String
        if (supportActionBar != null) {
            // While the user is composing, the subtitle reads "typing..."; otherwise it shows the
            // placeholder text. With no network it is cleared. If the subtitle already equals the
            // result, it is left alone. sentLength is not read.
            representation = if (state == ComposeState.COMPOSING) {
                "<small>typing...</small>"
            } else {
                "<small>member names</small>"
            }
            if (!AppUtils.isNetworkConnected(this@GroupChatActivity)) {
                representation = ""
            }
            if (supportActionBar!!.subtitle != null && supportActionBar!!.subtitle!!.toString() == representation) {
                return
            }

            val representationParam = representation
            runOnUiThread { supportActionBar!!.subtitle = Html.fromHtml(representationParam) }

        }
    }

    override fun showParticipants(formattedString: String) {
        // Already runs on the UI thread, so the inner runOnUiThread below executes at once. The
        // subtitle is replaced only when its text differs.
        runOnUiThread {
            if (supportActionBar != null) {
                if (supportActionBar!!.subtitle == null
                    || supportActionBar!!.subtitle!!.toString() != formattedString
                ) {
                    runOnUiThread { supportActionBar!!.subtitle = AppUtils.fromHtml(formattedString) }
                }
            }
            if (!adminWarningShown) {
                val groupDetail = groupChatPresenter.groupDetail
                if (groupDetail != null) {
                    val groupService = groupChatPresenter.messageService.groupService
                    val activityRef = this@GroupChatActivity
                    // The check runs on the IO scope and is given this activity, which implements
                    // GroupUpdateListener.
                    adminCheckScope.launch {
                        CheckSingleAdminTask(groupService, groupDetail, activityRef, null).invokeSuspend(Unit)
                    }
                }
            }
        }
    }

    override fun showMentions(groupMentionsModels: List<GroupMentionsModel>) {
        runOnUiThread {
            // Covers calls that arrive before the list has an adapter.
            if (!this::mentionsAdapter.isInitialized) {
                setupMentionsList()
            }
            mentionsAdapter.items.clear()
            // allModels is cleared and refilled while holding its own lock, so other code locking
            // on it never sees it half filled. items then mirrors it in full, discarding any
            // earlier filter.
            synchronized(mentionsAdapter.allModels) {
                mentionsAdapter.allModels.clear()
                mentionsAdapter.allModels.addAll(groupMentionsModels)
            }
            mentionsAdapter.items.addAll(groupMentionsModels)
            mentionsAdapter.notifyDataSetChanged()

            findViewCached(ViewIds.mentions_list)
                .let { it as RecyclerView }.scrollToPosition(groupMentionsModels.size)
        }
    }

    override fun showConversation(conversation: Conversation) {
        if (conversation.getGroupDetail() != null) {
            val detail: GroupDetail = conversation.getGroupDetail()!!
            val status: Int = detail.status
            // Statuses below 1 map to an error string: -6 gives security broken, -5 and -4 give
            // not participant, and 0 or any other value below 1 keeps the preset
            // pending-activation string. Example: -3 matches no branch and shows pending
            // activation. Status 1 or higher hides the error. A conversation without a group
            // detail changes nothing.
            if (status < 1) {
                val res = Ref.IntRef()
                res.element = R.string.error_group_pending_activation
                when (status) {
                    -6 ->
                        res.element = R.string.error_group_security_broken
                    -5,
                    -4 ->
                        res.element = R.string.error_group_not_participant
                    0 ->
                        res.element = R.string.error_group_pending_activation
                }
                runOnUiThread(ErrorShowRunnable(
                    this,
                    res
                ))
            } else {
                runOnUiThread(HideErrorRunnable(this))
            }
        }
    }

    override fun trySendMessage(): Boolean {
        // Returns true only when enter sends, after resetComposer has queued the message.
        return if (isEnterSend()) {
            resetComposer()
            true
        } else {
            false
        }
    }

    override fun resetComposer() {
        val sentText: CharSequence = mEditMessage.text.toString()

        // Trim leading and trailing characters up to and including ' '.
        var startIndex = 0
        // Strips characters at or below ' ' from both ends. Example: "  hi \n" gives startIndex 2
        // and endIndex 3, so "hi". For text made only of such characters, startIndex passes
        // endIndex and the subsequence is empty. Empty input gives subSequence(0, 0).
        var endIndex = sentText.length - 1
        var startedTyping = false

        while (startIndex <= endIndex) {
            val index = if (!startedTyping) startIndex else endIndex
            val isPad = sentText[index] <= ' '
            if (!startedTyping) {
                if (!isPad) {
                    startedTyping = true
                } else {
                    startIndex++
                }
            } else {
                if (!isPad) {
                    break
                }
                endIndex--
            }
        }

        // When the result is empty, the method returns without calling super.resetComposer, so the
        // composer keeps its text.
        val cleanMessage = sentText.subSequence(startIndex, endIndex + 1).toString()

        // If our message is empty after removing whitespace,
        // we don't want to send anything.
        if (cleanMessage.isEmpty()) return

        // Cannot send more than 20000 bytes of UTF-8
        if (cleanMessage.toByteArray().size > 20000) {
            // toByteArray uses UTF-8, so the limit counts bytes, not characters. Example: 7000
            // three-byte characters make 21000 bytes and are refused. The text stays in the
            // composer.
            runOnUiThread { showTextToast("Your text message reach maximum character limit", Toast.LENGTH_LONG) }
        } else {
            val quotedMessageId = mReplyUUID
            // The mentions list is copied, so later changes to the tracker do not reach the queued
            // send. The reply id is read before super.resetComposer runs.
            groupChatPresenter.executor.execute(
                SendMessageRunnable(groupChatPresenter, mentions, cleanMessage, ArrayList(mentions.tracker.mentions), quotedMessageId)
            )
            super.resetComposer()
        }
    }

    override fun startEditing(message: Message) {
        mentions.tracker.mentions.clear()

        // Detach the edit field listeners while the text is replaced
        mentions.editText.removeTextChangedListener(mentions.textWatcher)
        mentions.editText.setOnClickListener(null)

        // Maps each pin to a display name. A null group detail means no mentions are rebuilt from
        // spans.
        val qtPinNameMap = groupChatPresenter.groupDetail?.loadQtPinNames(false)
        val mentionModels = arrayListOf<MentionEntry>()

        // Only spans whose pin has a known name become mentions. If none match, no mentions are
        // added.
        if (message.spanIndexs.isNotEmpty() && qtPinNameMap != null) {
            message.spanIndexs.forEach {
                // Spans whose pin has no name are dropped.
                if (qtPinNameMap[it.qtPin] != null) {
                    mentionModels.add(MentionEntry().also { entry ->
                        entry.mentionPin = MentionUtils.clean(it.qtPin)
                        entry.mentionName = MentionUtils.clean(qtPinNameMap[it.qtPin]!!)
                    })
                }
            }
            val tracker = mentions.tracker
            if (mentionModels.isNotEmpty()) {
                tracker.mentions.addAll(mentionModels)
            }
        }

        // Replace each mention's raw text in the body with its display text
        var safeMessageBody = message.body!!
        val tracker = mentions.tracker
        if (tracker.mentions.isNotEmpty()) {
            val builder = StringBuilder(safeMessageBody)
            for (mention in tracker.mentions) {
                // Each mention's raw text is found by its first occurrence in the body as
                // rewritten so far. Offset and length are then updated to the display text's
                // place, so highlighting matches the new body.
                val indexOf = builder.indexOf(mention.getRawText())
                builder.replace(indexOf, mention.getRawText().length + indexOf, mention.getDisplayText())
                mention.setMentionOffset(indexOf)
                mention.setMentionLength(mention.getDisplayText().length)
            }
            safeMessageBody = builder.toString()
        }

        mEditMessage.setText(safeMessageBody)

        // Reattach the edit field listeners
        mentions.editText.setOnClickListener(mentions.clickListener)
        mentions.editText.addTextChangedListener(mentions.textWatcher)
        // Highlighting runs after the listeners are back, on the text set above.
        mentions.tracker.highlightMentions()
    }

    override fun setInputEnabled(enabled: Boolean) {
        // Enabling input shows the mentions list, and disabling it hides the list.
        setMentionsListVisible(enabled)
    }

    override fun setMentionsListVisible(visible: Boolean) {
        if (visible) {
            findViewCached(ViewIds.mentions_list_layout)?.let {
                (it as LinearLayout).visibility = View.VISIBLE
            }
        } else {
            // GONE rather than INVISIBLE, so the layout gives up its space. Nothing happens if the
            // view is not found.
            findViewCached(ViewIds.mentions_list_layout)?.let {
                (it as LinearLayout).visibility = View.GONE
            }
        }
    }

    override fun showChatLost() {
        // Opens group details by conversation uuid, and does nothing when there is no
        // conversation.
        val currentConversation = mPresenter.conversation
        if (currentConversation != null) {
            val intent = Intent(this@GroupChatActivity, GroupDetailsActivity::class.java)
            intent.putExtra("BUNDLE_CONVERSATION", currentConversation.uuid)
            startActivity(intent)
        }
    }

    override fun filterMentions(query: String) {
        try {
            // An empty query hides the list, a bare "@" shows every participant, and any other
            // query goes to the adapter's filter. Any exception is logged, including one from an
            // adapter that has not been set yet.
            if (query.isEmpty()) {
                setMentionsListVisible(false)
            } else if (query == "@") {
                mentionsAdapter.items.clear()
                mentionsAdapter.items.addAll(mentionsAdapter.allModels)
                mentionsAdapter.notifyDataSetChanged()
                setMentionsListVisible(true)
            } else {
                mentionsAdapter.filter
                    .filter(query)
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    override fun onGroupUpdated() {
        // Mark that the warning has been shown
        adminWarningShown = true

        alert(
            "This group has only one admin, please make at least one more admin in the group"
        ) {
            // Both buttons send a DialogChoice with this activity, 0 for "Now" and 1 for "Later".
            positiveButton("Now", DialogChoice(0, this@GroupChatActivity))
            negativeButton("Later", DialogChoice(1, this@GroupChatActivity))
        }.apply {
            // Force the user to pick one of the buttons
            cancellable(false)
            show()
        }
    }

    // Cache findViewById calls
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null lookup result is stored but not reused: the next call sees null and calls
     * findViewById again.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }

        return v
    }

    companion object {
        @JvmStatic
        fun getBottomEditor(activity: GroupChatActivity): ViewGroup? {
            // Gives code holding the activity access to the base class's bottom editor.
            return activity.mBottomEditor
        }
    }
}
