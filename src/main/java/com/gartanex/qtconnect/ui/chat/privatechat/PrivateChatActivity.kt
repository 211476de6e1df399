/*
 * Runs a one-to-one chat screen on top of ChatActivity. onCreate builds a PrivateChatPresenter
 * from the app component and hands it to the base class, and the presenter calls back through the
 * PrivateChatView methods to show alerts, presence subtitles, conversation state and errors.
 * Outgoing text is checked for size and queued on the presenter's executor, and typing state is
 * pushed as COMPOSING or PAUSED. The contact's state decides whether the editor is shown or
 * replaced by an error panel. Menu actions open contact details, reset the session or start a call
 * once the audio permission is granted.
 */
package com.gartanex.qtconnect.ui.chat.privatechat

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.ui.chat.ChatActivity
import com.gartanex.qtconnect.ui.chat.views.EditMessage
import com.gartanex.qtconnect.ui.contactdetail.ContactDetailActivity

import ui.chat.privatechat.GroupServiceProvider
import ui.chat.privatechat.ChatPresenterModule
import ui.chat.privatechat.PrivateChatView
import ui.chat.privatechat.FileServiceProvider
import ui.chat.privatechat.MessageServiceProvider
import ui.chat.privatechat.FriendServiceProvider
import ui.chat.privatechat.PrivateChatPresenter
import ui.chat.privatechat.PrivateChatPresenterFactory
import ui.chat.privatechat.ChatViewProvider
import ui.chat.privatechat.SendMessageTask
import app.eventbus.AppUtils
import app.ui.widget.ComposeState
import app.di.AppComponent

import dagger.internal.DoubleCheck
import dagger.internal.Preconditions

class PrivateChatActivity : ChatActivity(), PrivateChatView, EditMessage.Listener {

    lateinit var privateChatPresenter: PrivateChatPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Build the presenter graph from the app component and set the chat services.
        val appComponent = Preconditions.checkNotNull((application as QTConnectApp).appComponent)
        val chatPresenterModule = ChatPresenterModule(this)
        Preconditions.checkBuilderRequirement(chatPresenterModule, ChatPresenterModule::class.java)
        Preconditions.checkBuilderRequirement(appComponent, AppComponent::class.java)
        // DoubleCheck wraps each provider so that get() returns one cached instance.
        val viewProvider = DoubleCheck.provider(ChatViewProvider(chatPresenterModule))
        val presenterProvider = DoubleCheck.provider(PrivateChatPresenterFactory(viewProvider,
                MessageServiceProvider(appComponent),
                FileServiceProvider(appComponent),
                FriendServiceProvider(appComponent),
                GroupServiceProvider(appComponent)))
        // The services and mPresenter are assigned before super.onCreate, so they are already set
        // when the base class's onCreate runs.
        messageService = Preconditions.checkNotNull(appComponent.messageService(), "Cannot return null from a non-@Nullable component method")
        callManager = Preconditions.checkNotNull(appComponent.chatState(), "Cannot return null from a non-@Nullable component method")
        settings = Preconditions.checkNotNull(appComponent.preferenceStore(), "Cannot return null from a non-@Nullable component method")
        privateChatPresenter = presenterProvider.get()
        mPresenter = privateChatPresenter
        super.onCreate(savedInstanceState)
    }

    override fun showAlert(messageResId: Int, displayName: String, phoneNo:String) {
        runOnUiThread(Runnable {
            // The dialog cannot be cancelled, so the user must pick Yes, which opens
            // AddContactActivity, or No, which finishes this activity.
            val singleButtonDialog = AlertDialog.Builder(this)
            singleButtonDialog.setMessage(Html.fromHtml(getString(messageResId, displayName)))
            singleButtonDialog.setCancelable(false)
            singleButtonDialog.setPositiveButton("Yes",ConfirmDialogListener(ConfirmDialogListener.ACTION_POSITIVE,this,displayName,phoneNo))
            singleButtonDialog.setNegativeButton("No", ConfirmDialogListener(ConfirmDialogListener.ACTION_NEGATIVE,this,displayName,phoneNo))
            val dialog= singleButtonDialog.create()
            dialog.show()

        })
    }

    /**
     * Composing beats presence. Presence 1 shows "available", presence 2 shows "online", and any
     * other value gives an empty subtitle. With no network the subtitle is always empty.
     */
    override fun showProgress(state: ComposeState?, presence: Int) {
        // Show the typing or presence state as the action bar subtitle.
        if (supportActionBar != null) {
            var p = ""
            when {
                state === ComposeState.COMPOSING -> p = "<small>typing...</small>"
                presence === 1 -> // contact is available.
                    p = "<small>available</small>"
                presence === 2 -> // contact is online.
                    p = "<small>online</small>"
            }
            if (!AppUtils.isNetworkConnected(this) || p == "") {
                p = ""
            }
            // The subtitle write is posted through runOnUiThread.
            if (supportActionBar!!.subtitle == null || supportActionBar!!.subtitle!!.toString() != p) {
                runOnUiThread { supportActionBar!!.subtitle = Html.fromHtml(p) }
            }
        }
    }

    override fun startEditing(message: Message) {
        mEditMessage.setText(message.mBodyToDisplay)
    }

    /**
     * Validates the composer text and queues it for sending, and sends nothing when the trimmed
     * text is empty.
     */
    override fun resetComposer() {
        
        // Strips leading and trailing characters whose code is at or below a space.
        val s = mEditMessage.text.toString().trim { it <= ' ' }
        if (s.isEmpty()) {
            return
        }

        // UTF-8 Max message limit.
        val body = s.toByteArray(charset("UTF-8"))
        // The limit counts UTF-8 bytes, not characters. For example, 7000 characters that each
        // take 3 bytes make 21000 bytes, which is over 20000, so the toast shows and nothing is
        // sent.
        if (body.size > MAX_MESSAGE_LENGTH) { // Too long.
            runOnUiThread { showTextToast("Your text message reach maximum character limit",1) }
            return
        }

        // The text and the reply UUID are captured before super.resetComposer runs, and sending
        // happens on the presenter's executor.
        privateChatPresenter.executor.execute(SendMessageTask(privateChatPresenter, s, mReplyUUID))
        super.resetComposer()
    }

    /**
     * Only R.id.action_retract is handled here, and super.onPositiveClick always runs afterwards.
     * A missing conversation or contact shows the offline retraction error.
     */
    override fun onPositiveClick(actionId: Int) {

        when(actionId){
            R.id.action_retract ->{
                val multiSelectMessages = mMessageAdapter.selectedMessages
                val conversation = privateChatPresenter.conversation
                if (conversation != null && conversation.loadContact() != null) {
                    val featureChecker = privateChatPresenter.messageService.featureMask
                    val contact = privateChatPresenter.conversation.loadContact()!!
                    // Without feature 9 the contact must have presence 3 to retract.
                    if (!featureChecker.supports(contact.getExtendedAddressBytes(), 9)) {
                        val currentContact = privateChatPresenter.conversation.loadContact()!!
                        if (currentContact.presence != 3) {
                            privateChatPresenter.view.showErrorResId(R.string.error_offline_retraction)
                        } else {
                            retractMessages(multiSelectMessages, conversation)
                        }
                    } else {
                        retractMessages(multiSelectMessages, conversation)
                    }
                } else {
                    privateChatPresenter.view.showErrorResId(R.string.error_offline_retraction)
                }
            }
        }
        super.onPositiveClick(actionId)

    }
    private fun retractMessages(messages: List<Message>, conversation: Conversation) {
        // Retract for everyone: each message goes out as a delete request (type -14) through the queue
        val service = privateChatPresenter.messageService
        // The deletion runs on the message service's executor rather than on the calling thread.
        // The conversation argument is not used.
        service.executor.execute { service.deleteMessageList(messages) }
    }

    fun isChatEnabled(): Boolean {
        return privateChatPresenter.sendFriendRequest()
    }

    /**
     * Returns at once when checkAudioPermission fails. onRequestPermissionsResult calls this again
     * for request 101 once the permission is granted. Any exception, including a null contact
     * hitting the !!, is reported as error_unable_to_call.
     */
    fun callContact() {
        if (!checkAudioPermission()) return
        try {
            val view = privateChatPresenter.view
            view.showContactDetails(privateChatPresenter.conversation.loadContact()!!)
        } catch (e: Exception) {
            e.printStackTrace()
            privateChatPresenter.view.showErrorResId(R.string.error_unable_to_call)
        }
    }

    override fun onCallServiceReady() {
        // Presence is checked before the base class handles the ready call service.
        privateChatPresenter.checkPresence()
        super.onCallServiceReady()
    }

    /**
     * Picks the error text in this order: a contact in progress with status 1 gets
     * error_contact_chat_accept_to_chat, any other in-progress contact gets
     * error_contact_chat_waiting_accept, and everyone else gets error_contact_chat. When chatError
     * is true, the editor and send button are hidden and the error panel is shown. The panel text
     * is set in both cases.
     */
    fun updateChatState(chatError:Boolean,contact:Contact) {
        runOnUiThread {
            var errorResId = 0
            when {
                contact.isInProgress -> errorResId = when {
                    contact.hasStatus(1) -> R.string.error_contact_chat_accept_to_chat
                    else -> R.string.error_contact_chat_waiting_accept
                }
                else ->  errorResId = R.string.error_contact_chat
            }

            if (chatError && supportActionBar != null) {
                // Clear the subtitle while chatting is blocked.
                supportActionBar!!.subtitle = Html.fromHtml("")
            }
            mBottomEditor.visibility = if (chatError) View.GONE else View.VISIBLE
            mBtnSend.visibility = if (chatError) View.GONE else View.VISIBLE
            this.findViewById<View>(R.id.rlEditorError).visibility = if (chatError) View.VISIBLE else View.GONE
            (this.findViewById<View>(R.id.tv_chat_error) as TextView).text = AppUtils.fromHtml(getString(errorResId, contact.displayName))

        }
    }
    /**
     * Chooses the lock state from the contact and the first unread message. For example, a contact
     * in progress with no chat error and no unread message matches none of the first three
     * branches, so the else branch locks the editor.
     */
    override fun showConversation(conversation: Conversation) {
        if (conversation.loadContact() == null) {
            return
        }
        val message = conversation.findFirstUnreadMessage()

        val contact = conversation.loadContact()!!

        // A chat error with no unread message appends a new error message and locks the editor.
        when {
            (contact.isChatError && message == null)-> {
                val errorMessage = Message.createErrorMessage(conversation, contact.canChatError)
                conversation.addMessage(errorMessage)
                runOnUiThread { updateMessage(errorMessage) }
                updateChatState(true,contact)
            }
            (message != null && message.errorCode != -3 && !contact.isChatError) -> {
                // Replace errors with the current error state.
                message.errorCode = contact.canChatError
                runOnUiThread { updateMessage(message) }
                updateChatState(false,contact)
            }
            (!contact.isChatError && !contact.isInProgress)-> if(contact.isInRoster){
                if(mBottomEditor.visibility == View.GONE) {  updateChatState(false,contact) }
            }
            else-> {
                if (message != null) {
                    message.errorCode = contact.canChatError
                    runOnUiThread { updateMessage(message) }
                }

                updateChatState(true,contact)
            }
        }


        // For a deleted or in-progress contact, the first unread message is dropped from both the
        // conversation and the displayed list.
        if (contact.isDeletedByAmigo || contact.isInProgress) {

            val m = conversation.findFirstUnreadMessage()
            if (m != null) {
                conversation.removeMessage(m)
                mMessageList.remove(m)
            }
        }
    }


    /**
     * Returns true only in enter-to-send mode, after the message has been handed to resetComposer.
     */
    override fun trySendMessage(): Boolean {
        if (isEnterSend) {
            resetComposer()
            return true
        }

        return false
    }

    override fun onTextChanged() {
        super.onTextChanged()
        // Every change that leaves text re-sends COMPOSING (a send's clear does not); onPause and
        // onKeyboardHidden send PAUSED.
        if (mEditMessage.text.isNullOrEmpty()) return
        privateChatPresenter.sendChatState(ComposeState.COMPOSING)
    }

    /**
     * Opens ContactDetailActivity only when the presenter's conversation has a non-empty uuid and
     * mPresenter.conversation is set.
     */
    override fun refreshChat() {
        val conversation = if (privateChatPresenter.conversation == null) null else privateChatPresenter.conversation!!.uuid
        if (conversation.isNullOrEmpty() || mPresenter.conversation == null) return
        val n = Intent(this, ContactDetailActivity::class.java)
        n.putExtra("BUNDLE_CONVERSATION",mPresenter.conversation!!.uuid)
        startActivity(n)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_private_chat, menu)
        return true
    }

    /**
     * Every item also falls through to super.onOptionsItemSelected.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menu_call -> {
                callContact()
            }
            R.id.menu_contact_details -> {
                refreshChat()
            }
            R.id.menu_reset_session -> {
                if (privateChatPresenter.conversation.loadContact() != null) {
                    val contact = privateChatPresenter.conversation.loadContact()!!
                    // A session reset clears canChatError to -1, sets status 6 and saves the
                    // contact. It then sends a friend request, shows the retry notice if that
                    // returns true, and reloads the conversation.
                    contact.canChatError = -1
                    contact.status = 6
                    contact.save()
                }
                if (privateChatPresenter.sendFriendRequest())
                    privateChatPresenter.view.showErrorResId(R.string.main_contact_retry)
                privateChatPresenter.refreshConversation()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // PAUSED is sent before the base class pauses.
        privateChatPresenter.sendChatState(ComposeState.PAUSED)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.menu_reset_session)
        // The reset-session item is visible only for a contact in the roster.
        item.isVisible = privateChatPresenter.conversation != null
                && privateChatPresenter.conversation.loadContact() != null
                && privateChatPresenter.conversation.loadContact()!!.isInRoster
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array or a denied first permission ends the call flow.
        if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return
        }
        when (requestCode) {
            101 -> callContact()
        }
    }


    override fun onKeyboardHidden() {
        privateChatPresenter.sendChatState(ComposeState.PAUSED)
    }

    companion object {
        /**
         * This limit is measured in UTF-8 bytes by resetComposer.
         */
        private val MAX_MESSAGE_LENGTH = 20000
    }

}
