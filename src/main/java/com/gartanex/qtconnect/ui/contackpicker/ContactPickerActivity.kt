/*
 * Lets the user pick conversations to receive shared files, shared text or forwarded messages.
 * onCreate reads these from the launching intent, injects the presenter and fills the adapter
 * through presenter.view.showMessages with the shareable list. It may also offer a one-tap share
 * to a conversation the caller named. The selection lives in presenter.conversations, and
 * onSendButtonClicked passes it to deleteConversations, which forwards, sends text directly or
 * hands files to the upload preview before finishing. updateConversations keeps the bottom bar in
 * step with the selection.
 */
package com.gartanex.qtconnect.ui.contackpicker

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity
import com.gartanex.qtconnect.ui.main.MainActivity
import com.gartanex.qtconnect.ui.upload.UploadPreviewActivity

import app.base.BaseActivity
import app.conversation.dialogs.ConversationPresenter
import app.conversation.dialogs.ConversationView
import app.conversation.dialogs.ConversationViewModule
import app.conversation.dialogs.DaggerConversationComponent
import app.contact.picker.ContactPickerAdapter
import app.ui.widget.DividerItemDecoration

import javax.inject.Inject

import org.jetbrains.anko.alert

/**
 * Implements ConversationView so the presenter can push list contents, selection changes and the
 * chosen recipients back into this screen.
 */
class ContactPickerActivity : BaseActivity(), ConversationView {
    override fun onCallServiceReady() {
    }

    /**
     * Set by the Dagger injection in onCreate, so any read before that call throws the lateinit
     * exception.
     */
    @Inject
    lateinit var presenter: ConversationPresenter

    /**
     * Filled from intent extras in onCreate, where null means the extra was absent.
     */
    private var sharedFileUris: ArrayList<Uri>? = null
    private var sharedText: String? = null
    private var forwardMessages: ArrayList<Message>? = null
    /**
     * When true, deleteConversations forwards forwardMessages instead of sharing files or text.
     */
    private var forwardMode = false

    /**
     * Built in onCreate with the presenter. It keeps the full list in allItems and the shown list
     * in conversations, which the search filter narrows.
     */
    private lateinit var adapter: ContactPickerAdapter

    /**
     * Replaces the full list and the shown list with the same objects, so any previous search
     * narrowing is dropped.
     */
    override fun showMessages(objects: List<Any>) {
        val dataSet = adapter

        dataSet.conversations.clear()
        // allItems is refilled under its own lock, so code that synchronizes on it never sees a
        // half-filled list.
        synchronized(dataSet.allItems) {
            dataSet.allItems.clear()
            dataSet.allItems.addAll(objects)
        }

        dataSet.conversations.addAll(objects)

        dataSet.notifyDataSetChanged()
    }

    override fun finishProgress() {
        // The limit of 10 is passed as the format argument of the string resource, and OK only
        // dismisses the alert.
        alert(getString(R.string.contact_picker_max_user_error, 10)) {
            positiveButton("OK") {}
        }.show()
    }

    /**
     * Shows or hides the scroll strip, the next button and text_send together, then rebuilds
     * text_send from base.
     */
    override fun updateConversations(visible: Boolean, base: ArrayList<Conversation>) {
        if (visible) {
            findViewById<HorizontalScrollView>(R.id.scroll).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabNext).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_send).visibility = View.VISIBLE
        } else {
            findViewById<HorizontalScrollView>(R.id.scroll).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fabNext).visibility = View.GONE
            findViewById<TextView>(R.id.text_send).visibility = View.GONE
        }

        findViewById<TextView>(R.id.text_send).text = ""

        // The first name is set alone and later ones are appended after ", ", so "Ann" and "Bo"
        // give "Ann, Bo" with no leading separator, and an empty base leaves "".
        for (obj in base) {
            if (findViewById<TextView>(R.id.text_send).text.isEmpty())
                findViewById<TextView>(R.id.text_send).text = obj.resolveDisplayName()
            else
                findViewById<TextView>(R.id.text_send).text =
                        "${findViewById<TextView>(R.id.text_send).text}, ${obj.resolveDisplayName()}"
        }
    }

    override fun deleteConversations(base: ArrayList<Conversation>) {
        // An empty target list closes the picker without sending anything.
        if (base.isEmpty()) {
            finish()
            return
        }

        if (forwardMode) {
            val messages = forwardMessages!!
            val messageService = presenter.db
            // The forward runs on the db executor, and this method goes on without waiting for it.
            messageService.executor.execute { messageService.forwardMessages(base, messages) }
            // With exactly one target, that chat opens directly: mode 0 opens a private chat and
            // any other mode opens a group chat.
            if (base.count() == 1) {
                (if (base.count() == 1) {
                    if (base[0].mode == 0)
                        Intent(this@ContactPickerActivity, PrivateChatActivity::class.java)
                    else
                        Intent(this@ContactPickerActivity, GroupChatActivity::class.java)
                } else
                    Intent(this@ContactPickerActivity, MainActivity::class.java)).apply {
                        // Only the conversation uuid and, if files were shared, the first URI are
                        // passed on.
                        putExtra("BUNDLE_CONVERSATION", base[0].uuid)

                        if (sharedFileUris != null)
                            putExtra("SHARE_FILE_URI", sharedFileUris!![0])

                        startActivity(this)
                    }
                finish()
            } else {
                // With several targets, the caller gets RESULT_OK with an empty intent instead of
                // a chat being opened.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        } else {
            // Text without files is sent from here with no preview screen.
            if (sharedText != null && sharedFileUris == null) {
                val text = sharedText!!
                val messageService = presenter.db
                for (conversation in base) {
                    // Mode 0 is treated as a private chat. Every other mode goes to
                    // groupService.sendReply with empty strings for its two text arguments.
                    if (conversation.mode == 0) {
                        // private chats only get a message when a contact is attached
                        val contact = conversation.loadContact()
                        if (contact != null)
                            messageService.sendMessage(
                                when {
                                    // isPrimaryContact is tested before isAmigoContact, so a
                                    // contact matching both gets the versioned text. Both of these
                                    // branches pass contact.outwardId, while the fallback builds
                                    // plain text from the conversation alone.
                                    messageService.isPrimaryContact(contact) ->
                                        Message.createVersionedText(conversation, text, contact.outwardId, null)
                                    messageService.isAmigoContact(contact) ->
                                        Message.createTextWithGlobalId(conversation, text, contact.outwardId, null)
                                    else ->
                                        Message.createText(conversation, text)
                                }
                            )
                    } else
                        messageService.groupService!!.sendReply(conversation, text, "", "", null)
                }
                // The toast text is fixed rather than taken from a string resource.
                Toast.makeText(this, "Sending messages...", Toast.LENGTH_LONG).show()
                finish()
            } else {
                // Files, with or without text, go to the upload preview, which receives the
                // targets, their uuids, every shared URI and any text.
                Intent(this@ContactPickerActivity, UploadPreviewActivity::class.java).apply {
                    putParcelableArrayListExtra("BUNDLE_CONVERSATION_LIST", base)

                    // The uuids keep the order of base.
                    val objects: ArrayList<String> = ArrayList()
                    for (obj in base)
                        objects.add(obj.uuid)

                    putExtra("BUNDLE_CONVERSATION_LIST", objects)

                    if (sharedFileUris != null)
                        putExtra("SHARE_FILE_URI", sharedFileUris!!)

                    if (sharedText != null)
                        putExtra("SHARE_FILE_TEXT", sharedText!!)

                    startActivity(this)
                    // Finishing after startActivity removes the picker from the back stack.
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_picker)
        // Injection must come before the adapter is built and before any presenter use below.
        DaggerConversationComponent.builder().appComponent((application as QTConnectApp).appComponent).conversationViewModule(ConversationViewModule(this@ContactPickerActivity, this)).build().inject(this@ContactPickerActivity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        getSupportActionBar()?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setTitle(getString(R.string.title_activity_contact_picker))
        }

        // A missing "forward" extra means sharing mode.
        forwardMode = intent.getBooleanExtra("forward", false)
        forwardMessages = intent.getParcelableArrayListExtra("BUNDLE_MESSAGE")
        adapter = ContactPickerAdapter(presenter, this@ContactPickerActivity)

        // The hasExtra guards leave the fields null when the extras are absent, which later null
        // checks depend on.
        if (intent.hasExtra("SHARE_FILE_URI"))
            sharedFileUris = intent.getParcelableArrayListExtra<Uri>("SHARE_FILE_URI")

        if (intent.hasExtra("SHARE_FILE_TEXT"))
            sharedText = intent.getStringExtra("SHARE_FILE_TEXT")

        // If none of the three extras is present, the list gets no layout manager or adapter and
        // stays empty.
        if (sharedFileUris != null || sharedText != null || forwardMessages != null) {
            with(findViewById<RecyclerView>(R.id.recyclerView)) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                addItemDecoration(DividerItemDecoration(this@ContactPickerActivity, 1))
                adapter = this@ContactPickerActivity.adapter
            }

            // the first forwarded message's conversation is read, but the shareable list does not depend on it
            if (forwardMessages != null)
                forwardMessages!![0].getConversation()
            // The list is filled through the view interface, the same way the presenter pushes
            // updates.
            presenter.view.showMessages(presenter.db.getShareableList())

            // If the caller named a conversation that exists, OK sends straight to it through
            // deleteConversations, bypassing the manual selection. If findConversation returns
            // null, no dialog appears.
            if (intent.hasExtra("BUNDLE_CONVERSATION")) {
                val conversation = presenter.db.findConversation(intent.getStringExtra("BUNDLE_CONVERSATION")!!)

                if (conversation != null)
                    alert("Share with ${conversation.resolveDisplayName()}?") {
                        positiveButton("OK") {
                            deleteConversations(arrayListOf(conversation))
                        }
                        negativeButton("CANCEL") {}
                    }.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_contact_picker, menu)

        // The SearchView is tied to this activity's searchable configuration.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.menu_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setSearchableInfo(
            searchManager.getSearchableInfo(componentName)
        )

        // Both submit and each keystroke filter the adapter. Returning false leaves SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                adapter.filter.filter(query)
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                adapter.filter.filter(query)
                return false
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun onSendButtonClicked(v: View) {
        // With an empty selection, a toast is shown. Otherwise every selected item must be a
        // Conversation, because the as cast throws on any other type.
        if (presenter.conversations.isEmpty())
            presenter.view.showShortResourceToastOnUiThread(R.string.error_please_select_contact)
        else
            presenter.view.deleteConversations(ArrayList(presenter.conversations.map { conversation -> conversation as Conversation }))
    }
}
