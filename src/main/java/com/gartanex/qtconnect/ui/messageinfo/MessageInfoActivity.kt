/*
 * Shows details of one chat message: the message itself in a single-item list, plus either
 * per-recipient receipts or its delivered and read times. onCreate builds the presenter by hand
 * from the app component, stores the component's services, sets up both lists, then reads the
 * conversation and message uuids from the intent extras. The message is looked up in its
 * conversation first and through presenter.group otherwise. Receipts reach the list through
 * showRecipients, openMessageViewer forwards the uuids to ItemViewerActivity, and onStop halts any
 * audio the message adapter is playing.
 */
package com.gartanex.qtconnect.ui.messageinfo

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.data.ParticipantSummary
import app.di.AppComponent
import app.base.BaseActivity
import app.chat.swipe.AudioController
import di.factory.ComponentProvider
import di.factory.MessageInfoPresenter
import di.factory.MessageInfoPresenterProvider
import di.factory.MessageInfoView
import di.factory.MessageReceiptAdapter
import di.factory.MessageServiceProvider
import di.factory.ViewModule
import di.factory.ViewModuleProvider
import app.eventbus.formatDateTimeFull
import app.ui.widget.DividerItemDecoration
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.ui.gallery.ui.ItemViewerActivity
import k.a0.a0

class MessageInfoActivity : BaseActivity(), MessageInfoView {

    private lateinit var presenter: MessageInfoPresenter
    private lateinit var message: Message
    private lateinit var conversationUuid: String
    private lateinit var adapter: AudioController
    private lateinit var glideRequestManager: RequestManager
    private lateinit var receiptAdapter: MessageReceiptAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_info)

        // Wire the presenter and the base services from the app component
        val appComponent = (application as QTConnectApp).appComponent ?: throw NullPointerException()
        val viewModule = ViewModule(this)
        a0.H(viewModule, ViewModule::class.java)
        a0.H(appComponent, AppComponent::class.java)
        val viewProvider = ViewModuleProvider(viewModule)
        val messageServiceProvider = MessageServiceProvider(appComponent)
        val componentProvider = ComponentProvider(appComponent)
        // DoubleCheck makes repeated get() calls return one presenter instance.
        val presenterProvider = dagger.internal.DoubleCheck.provider(MessageInfoPresenterProvider(viewProvider, messageServiceProvider, componentProvider))
        val service = appComponent.messageService()
        a0.K(service, "Cannot return null from a non-@Nullable component method")
        // Fills messageService, callManager and settings, which this class does not declare, from
        // the same component.
        messageService = service
        val providedCoreService = appComponent.chatState()
        a0.K(providedCoreService, "Cannot return null from a non-@Nullable component method")
        callManager = providedCoreService
        val providedDataRepository = appComponent.preferenceStore()
        a0.K(providedDataRepository, "Cannot return null from a non-@Nullable component method")
        settings = providedDataRepository
        presenter = presenterProvider.get() as MessageInfoPresenter
        glideRequestManager = Glide.with(this)

        findViewById<Toolbar>(ViewIds.toolbar).setTitle(R.string.message_info)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setHomeButtonEnabled(true)
        }

        // Holds the single message row and its audio playback, which onStop halts.
        adapter = AudioController(this, glideRequestManager)

        val llm = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        llm.orientation = LinearLayoutManager.VERTICAL
        // Reverse layout anchors the list to the bottom.
        llm.reverseLayout = true
        findViewById<RecyclerView>(ViewIds.messageRecyclerView).layoutManager = llm
        findViewById<RecyclerView>(ViewIds.messageRecyclerView).adapter = adapter

        receiptAdapter = MessageReceiptAdapter(presenter, this)
        val llm2 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.rvMessageInfoRecipient).layoutManager = llm2
        findViewById<RecyclerView>(ViewIds.rvMessageInfoRecipient).addItemDecoration(DividerItemDecoration(this, 1))
        findViewById<RecyclerView>(ViewIds.rvMessageInfoRecipient).adapter = receiptAdapter

        // Without the conversation extra the screen closes at once. With it but without a message
        // extra, both lists stay empty and message stays unset.
        if (intent.hasExtra("BUNDLE_CONVERSATION")) {
            conversationUuid = intent.getStringExtra("BUNDLE_CONVERSATION")!!
            if (intent.hasExtra("BUNDLE_MESSAGE")) {
                val messageUuid = intent.getStringExtra("BUNDLE_MESSAGE")!!
                val conversation = presenter.service.findConversationByUuid(conversationUuid)
                // Falls back to presenter.group when the conversation is unknown or lacks the
                // uuid.
                message = conversation?.findFirstMessageByUuid(messageUuid)
                        ?: presenter.group.getMessageByUuid(messageUuid)

                // A one-element list makes the adapter render only this message.
                val list = ArrayList<Message>()
                list.add(message)
                adapter.submitList(list, null)

                // Mode 1 shows the per-recipient receipts instead of the single delivery/read times
                if (message.getConversation()?.mode == 1) {
                    findViewById<RecyclerView>(ViewIds.rvMessageInfoRecipient).visibility = View.VISIBLE
                    findViewById<FrameLayout>(ViewIds.frameMsgInfo).visibility = View.GONE

                    // Receipts are fetched for this conversation and message and handed to
                    // presenter.view.
                    presenter.view.showRecipients(
                        presenter.group.getReceipts(conversationUuid, message.uuid)
                    )
                } else {
                    findViewById<RecyclerView>(ViewIds.rvMessageInfoRecipient).visibility = View.GONE
                    findViewById<FrameLayout>(ViewIds.frameMsgInfo).visibility = View.VISIBLE

                    // A zero timestamp counts as not delivered or not read, leaving the layout's
                    // default text.
                    if (0L != message.timeDeliveredOrReceived) findViewById<TextView>(ViewIds.date_time_delivered).text =
                            formatDateTimeFull(this, message.timeDeliveredOrReceived)
                    if (0L != message.timeRead) findViewById<TextView>(ViewIds.date_time_read).text =
                            formatDateTimeFull(this, message.timeRead)
                }
            }
        } else {
            finish()
        }
    }

    /**
     * The home arrow goes through the back dispatcher, and the superclass result is still
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Stops audio left playing once the screen is no longer visible.
        adapter.stopIfPlaying()
    }

    override fun onCallServiceReady() {}

    override fun showRecipients(grpMsgReceipts: MutableList<ParticipantSummary>) {
        // Empty receipts hide the list even in mode 1, where onCreate had just made it visible.
        if (grpMsgReceipts.isEmpty()) {
            findViewById<RecyclerView>(ViewIds.rvMessageInfoRecipient).visibility = View.GONE
            return
        }

        // Both the full and the displayed lists are replaced with the same receipts before a full
        // refresh, so nothing from an earlier call remains.
        receiptAdapter.mRecipients.clear()
        receiptAdapter.mDisplayedRecipients.clear()
        receiptAdapter.mRecipients.addAll(grpMsgReceipts)
        receiptAdapter.mDisplayedRecipients.addAll(grpMsgReceipts)
        receiptAdapter.notifyDataSetChanged()
    }

    /**
     * Reads conversationUuid set in onCreate; calling this before that throws, because the field
     * is lateinit.
     */
    fun openMessageViewer(message: Message) {
        val intent = Intent(this, ItemViewerActivity::class.java)
        intent.putExtra("BUNDLE_CONVERSATION", conversationUuid)
        intent.putExtra("BUNDLE_MESSAGE", message.uuid)
        intent.putExtra("BUNDLE_COMING_FROM", "info")
        startActivity(intent)
    }
}
