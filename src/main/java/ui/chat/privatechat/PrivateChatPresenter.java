/*
 * Presenter for a one-to-one chat built on ChatPresenter: it polls the contact's presence, sends
 * outgoing typing states and friend requests, and passes files on only for contacts of status 5.
 * Polling is a loop of two ChatTimerTasks: refreshPresence shows the state and schedules
 * presenceCheckTask on mainHandler 15 s later, and checkPresence either stops the loop when recent
 * data settles it or sends a hello packet and schedules typingStopTask on handler, which marks the
 * chat paused unless refreshPresence removes it first. Most methods reload the contact from
 * conversation on each use and return quietly when conversation or contact is null.
 */
package ui.chat.privatechat;

import android.net.Uri;
import android.os.Handler;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import app.service.AmigoRequestHandler;
import app.service.FileSendService;
import app.ui.chat.ChatPresenter;
import app.ui.chat.ConversationCallbacks;
import app.eventbus.TimeUtilsKt;
import app.ui.widget.ComposeState;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import k.a0.a0;


import kotlin.Unit;


public final class PrivateChatPresenter extends ChatPresenter implements ConversationCallbacks, MessageService.Callback, MessageService.Refresher {
    public final PrivateChatView view;
    public final MessageService messageService;
    public final AmigoRequestHandler friendService;
    /**
     * Both Handlers use the no-argument constructor, so they bind to the constructing thread's
     * Looper, and construction fails on a thread without one.
     */
    public final Handler mainHandler;
    /**
     * Carries typingStopTask while mainHandler carries presenceCheckTask; removeCallbacks only
     * finds a task on the Handler it was posted to.
     */
    public final Handler handler;
    public final ExecutorService executor;
    public volatile Runnable presenceCheckTask;
    public volatile Runnable typingStopTask;

    public PrivateChatPresenter(PrivateChatView view, MessageService mMessageService, FileSendService fileService, AmigoRequestHandler mFriendService, GroupService groupService) {
        super(view, fileService, mMessageService);
        this.view = view;
        this.messageService = mMessageService;
        this.friendService = mFriendService;
        mainHandler = new Handler();
        handler = new Handler();
        executor = Executors.newCachedThreadPool();

        // Both tasks hold this presenter, and refreshPresence and checkPresence post and remove
        // these exact instances.
        presenceCheckTask = new ChatTimerTask(0, this);
        typingStopTask = new ChatTimerTask(1, this);
    }

    /**
     * Sends a request only for a contact in chat error, using its qtPin and display name, and
     * returns true only in that case.
     */
    public boolean sendFriendRequest() {
        final Conversation current = conversation;
        if (current != null && current.loadContact() != null) {
            final Contact contact = conversation.loadContact();
            final Contact contact1;
            if (contact.isChatError()) {
                Contact contact2 = conversation.loadContact();
                String qtPin = contact2.qtPin;
                contact1 = conversation.loadContact();
                friendService.addContact(qtPin, contact1.getDisplayName(), null, false);
                return true;
            }
        }
        return false;
    }

    public void sendChatState(ComposeState chatState) {
        Conversation current = conversation;
        if (current != null && current.loadContact() != null) {
            Conversation target = conversation;
            if (target == null) {
                throw null;
            }
            ComposeState s = target.mOutgoingChatState;
            // The stored state changes only when it differs, but the receipt packet below goes out
            // on every call.
            if (s != chatState) {
                target.mOutgoingChatState = chatState;
            }
            // COMPOSING maps to packet value 2 and every other state to 1.
            messageService.sendPacket(messageService.packetFactory.buildReceiptPacket(conversation, chatState == ComposeState.COMPOSING ? 2 : 1, null).toBytes(), conversation.loadContact());
        }
    }

    public final void checkPresence() {
        Conversation current = conversation;
        if (current != null && current.loadContact() != null) {
            Contact contact = conversation.loadContact();

            if (!contact.isDeleted()) {
                contact = conversation.loadContact();
                // Recent means seen within 15000 ms: last seen 10 s ago with presence 2 stops
                // polling and refreshes, while last seen 20 s ago falls through to the hello
                // packet.
                if (System.currentTimeMillis() - contact.lastSeen < 15000L) {
                    contact = conversation.loadContact();

                    if (contact.presence == 2) {
                        mainHandler.removeCallbacks(presenceCheckTask);
                        refreshPresence();
                        return;
                    }
                    contact = conversation.loadContact();

                    // refreshPresence acts only on roster contacts, so for a contact outside the
                    // roster this path ends polling.
                    if (!contact.isInRoster()) {
                        mainHandler.removeCallbacks(presenceCheckTask);
                        refreshPresence();
                        return;
                    }
                }

                messageService.sendPacket(messageService.packetFactory.buildHelloPacket(conversation.loadContact(), Account.instance, 5).toBytes(), conversation.loadContact());
                // If no presence update triggers refreshPresence within 15 s, typingStopTask runs
                // and marks the chat paused.
                handler.postDelayed(typingStopTask, 15000L);
            }
        }
    }


    public final void refreshPresence() {
        final Conversation current = conversation;
        if (current != null && current.loadContact() != null) {
            final Contact contact = conversation.loadContact();
            if (contact.isInRoster()) {
                view.showProgress(conversation.mIncomingChatState, conversation.loadContact().presence);
                // Removing before posting keeps at most one presenceCheckTask pending on
                // mainHandler.
                mainHandler.removeCallbacks(presenceCheckTask);
                mainHandler.postDelayed(presenceCheckTask, 15000L);
                // New presence data cancels the pending paused mark that checkPresence scheduled.
                handler.removeCallbacks(typingStopTask);
            }
        }
    }

    @Override
    public void onAttach() {
        handler.removeCallbacks(typingStopTask);
        mainHandler.removeCallbacks(presenceCheckTask);
    }

    @Override
    public void onPresenceUpdate() {
        refreshPresence();
    }

    @Override
    public void onPresenceIdle() {
        refreshPresence();
    }

    @Override
    public void onDetach() {
        // Unlike the other handlers this one reads conversation without a null check, so
        // conversation must be set before it runs.
        final Contact contact = conversation.loadContact();
        if (contact != null) {
            view.refreshChat();
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        // Objects.equals keeps messages of other conversations out and copes with a null
        // conversation on either side.
        if (Objects.equals(message.getConversation(), conversation)) {
            refreshConversation();
            view.updateMessage(message);
            refreshPresence();
        }

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            refreshPresence();
        } else {
            markConversationRead();
        }
    }

    @Override
    public void addPickedFile(Uri uri, String caption, boolean useFastMode, String quotedMessageUuid, QTConnectFile mediaFile) {
        Contact currentContact = (conversation != null) ? conversation.loadContact() : null;
        if (currentContact == null) {
            return;
        }
        Contact contact = conversation.loadContact();
        // Files reach the base class only for a contact of status 5; every other status drops them
        // without feedback.
        if (contact.status == 5) {
            super.addPickedFile(uri, caption, useFastMode, quotedMessageUuid, mediaFile);
        }
    }

    @Override
    public void addFileMessages(List<h.a.p.d> files, String quotedMessageUuid) {
        Contact currentContact = (conversation != null) ? conversation.loadContact() : null;
        if (currentContact == null) {
            return;
        }
        Contact contact = conversation.loadContact();
        // Same status 5 gate as addPickedFile, applied to a batch of files.
        if (contact.status == 5) {
            super.addFileMessages(files, quotedMessageUuid);
        }
    }

    @Override
    public void loadConversation(String cid) {
        // The base class loads the conversation first; everything below reads the result and skips
        // when it is null.
        super.loadConversation(cid);

        Contact contact;
        if (conversation != null) {
            contact = conversation.loadContact();
            if (contact != null) {
                contact = conversation.loadContact();
                contact.updatePresence(3);

                contact = conversation.loadContact();
                long profileImageLastFetchTime = contact.profileImageLastFetchTime;

                // The profile is fetched again only when minutesBetween the last fetch time and
                // now exceeds 1.
                if (TimeUtilsKt.minutesBetween(profileImageLastFetchTime, System.currentTimeMillis()) > 1L) {
                    // Refreshes the contact's profile in the background.
                    @kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatPresenter$setConversation$1", f = "PrivateChatPresenter.kt", l = {}, m = "invokeSuspend")
                    final class FetchProfileTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
                        @Override
                        public final Object invoke(Object value, Object continuation) {
                            kotlin.coroutines.Continuation completion = (kotlin.coroutines.Continuation) continuation;
                            ChatPresenter presenter = PrivateChatPresenter.this;
                            completion.getContext();
                            a0.t5(Unit.INSTANCE);
                            QTConnectService service = QTConnectService.instance;
                            Contact profileContact = presenter.conversation.loadContact();
                            service.fetchContactProfile(profileContact);
                            return Unit.INSTANCE;
                        }

                        @Override
                        public final Object invokeSuspend(Object result) {
                            a0.t5(result);
                            QTConnectService service = QTConnectService.instance;
                            Contact profileContact = PrivateChatPresenter.this.conversation.loadContact();
                            service.fetchContactProfile(profileContact);
                            return Unit.INSTANCE;
                        }

                        public FetchProfileTask(kotlin.coroutines.Continuation completion) {
                            super(2, completion);
                        }

                        @Override
                        public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
                            return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new FetchProfileTask(completion);
                        }
                    }
                    // Launched in a new scope on the IO dispatcher, so the fetch is not tied to
                    // this presenter and goes on after it is dropped.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FetchProfileTask(null));
                }
            }
        }

        // Runs even when no conversation loaded, since sendFriendRequest does its own null checks.
        sendFriendRequest();
    }
}
