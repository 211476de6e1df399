/*
 * Presents a group conversation: loadConversation() caches the group's GroupDetail, then IO
 * coroutines load the participant list, which formatParticipants() renders as a small HTML line,
 * and the mention candidates, and both reach the GroupChatView through listeners. Lifecycle and
 * connection callbacks rerun the participant load through updateConversationStatus(), which does
 * nothing until loadConversation() has set groupDetail. Files can be sent only while the
 * conversation's own group detail reports it active, and incoming messages for this conversation
 * refresh it and update the view. Both coroutines read the conversation and groupDetail fields
 * when they run, not when they are launched.
 */
package app.chat.groupchat;

import android.net.Uri;
import android.os.Handler;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Account_Table;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupMentionsModel;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.model.group.GroupParticipant_Table;
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel;
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel_QueryTable;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.ui.chat.ChatPresenter;
import app.ui.chat.ConversationCallbacks;

import app.data.MessageRepository;

import app.listener.group.GroupMentionsListener;
import app.listener.group.GroupParticipantsListener;

import app.service.FileSendService;

import app.ui.widget.ComposeState;

import e.l.a.a.f.f.m_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import k.a0.a0;


import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;

public final class GroupChatPresenter extends ChatPresenter implements
        ConversationCallbacks,
        MessageService.Flusher,
        MessageService.Callback {

    /**
     * Same object as the view handed to the base presenter, kept with its GroupChatView type for
     * the group-only calls.
     */
    public final GroupChatView view3;
    public final MessageService messageService3;
    public final GroupService groupService;
    /**
     * Handle of the most recently launched coroutine; each launch overwrites it.
     */
    public Job loadJob;
    /**
     * Made with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the presenter.
     */
    public final Handler handler;
    public final ExecutorService executor;

    /**
     * Cached by loadConversation(); updateConversationStatus() and both coroutines use it, while
     * isGroupActive() reads the conversation directly.
     */
    public GroupDetail groupDetail;

    /**
     * When run, sets the conversation's non-deleted contact to presence 3 with a PAUSED incoming
     * chat state and then calls notifyChatStateChanged().
     */
    public volatile Runnable statusUpdater;

    /**
     * Only participants whose memberPublicKey is set are listed. Example: Ann (key), Bob (no key),
     * Cy (key) give "<small>Ann, Cy, ", and deleting the character two from the end yields
     * "<small>Ann, Cy </small>", which keeps a trailing space. With no keyed participant the
     * result is "<small></small>".
     */
    public String formatParticipants(List<GroupParticipantsDisplayModel> model) {
        Intrinsics.checkNotNullParameter(model, "groupParticipantsDisplayModels");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<small>");
        Iterator iterator = model.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            GroupParticipantsDisplayModel participant = (GroupParticipantsDisplayModel)element;
            if(participant.memberPublicKey != null) {
                stringBuilder.append(participant.name + ", ");
            }
        }

        // drop the trailing comma
        if(stringBuilder.length() > "<small>".length()) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 2);
        }
        stringBuilder.append("</small>");
        String result = stringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "stringBuilder.toString()");
        return result;
    }

    /**
     * Reads the detail from the conversation itself rather than the cached groupDetail field, so a
     * change on the conversation counts at once; false when there is no conversation or no detail.
     */
    public final boolean isGroupActive() {
        if(this.conversation != null) {
            GroupDetail groupDetail = this.conversation.getGroupDetail();
            if(groupDetail != null && groupDetail.isActive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Refreshes only the participant line and is skipped while groupDetail is null, so
     * UpdateStatusCoroutine is never launched without a detail.
     */
    public final void updateConversationStatus() {
        if(groupDetail != null) {

            // A new CoroutineScope is made for each launch, so the job is tied to no lifecycle and
            // keeps going unless loadJob is cancelled.
            loadJob = kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new UpdateStatusCoroutine(null));
        }

    }

    @Override
    public void onAttach() {
        // Drops any pending run of statusUpdater that was posted to handler.
        this.handler.removeCallbacks(this.statusUpdater);
    }

    @Override
    public void onResume() {
        this.updateConversationStatus();
    }

    @Override
    public void onStart() {
        this.updateConversationStatus();
    }

    @Override
    public void onDetach() {
        // Detaching shows the chat-lost notice and tears nothing down here.
        this.view3.showChatLost();
    }

    @Override
    public synchronized void onMessageReceived(Message message) {
        Intrinsics.checkNotNullParameter(message, "message");
        if(Intrinsics.areEqual(message.getConversation(), this.conversation)) {
            this.refreshConversation();
            this.view3.updateMessage(message);
        }

    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Reconnecting reloads the participant line, while losing the connection calls the base
        // presenter's markConversationRead() instead.
        if(connected) {
            this.updateConversationStatus();
        } else {
            this.markConversationRead();
        }

    }

    @Override
    public void addPickedFile(Uri inUri, String caption, boolean isEncryptionEnabled, String quotedMessageId, QTConnectFile qtConnectFile) {
        Intrinsics.checkNotNullParameter(caption, "caption");
        Intrinsics.checkNotNullParameter(quotedMessageId, "quotedMessageId");
        if(this.isGroupActive()) {
            super.addPickedFile(inUri, caption, isEncryptionEnabled, quotedMessageId, qtConnectFile);
        }

    }

    @Override
    public void addFileMessages(List<h.a.p.d> attachments, String quotedMessageId) {
        Intrinsics.checkNotNullParameter(quotedMessageId, "quotedMessageId");
        if(this.isGroupActive()) {
            super.addFileMessages(attachments, quotedMessageId);
        }

    }

    @Override
    public void loadConversation(String conversationId) {
        // The base load sets the conversation field that the later steps read; if it leaves it
        // null, groupDetail becomes null and the coroutine finds nothing to load.
        super.loadConversation(conversationId);
        Conversation current = this.conversation;
        this.groupDetail = current != null ? current.getGroupDetail() : null;
        // the composer gives way to the error of a group this member is no longer in
        if (current != null) this.refreshConversation();

        // Launched even without a conversation, because SetConversationCoroutine checks
        // conversation and groupDetail itself before querying.
        loadJob = kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new SetConversationCoroutine(null));

    }

    public GroupChatPresenter(GroupChatView mView,
                              MessageService mMessageService,
                              FileSendService fileService,
                              GroupService groupService) {
        // The base constructor takes the file service before the message service, unlike this
        // constructor's parameter order.
        super(mView, fileService, mMessageService);
        this.view3 = mView;
        this.messageService3 = mMessageService;
        this.groupService = groupService;
        this.handler = new Handler();
        ExecutorService service = Executors.newCachedThreadPool();
        Intrinsics.checkNotNullExpressionValue(service, "Executors.newCachedThreadPool()");
        this.executor = service;
        this.statusUpdater = (Runnable)(new Runnable() {
            @Override
            public final void run() {
                // Acts only when the conversation has a contact that is not deleted; otherwise
                // presence and chat state are left alone.
                if(conversation != null && conversation.loadContact() != null) {
                    Contact contact = conversation.loadContact();
                    Intrinsics.checkNotNull(contact);
                    if(!contact.isDeleted()) {
                        contact = conversation.loadContact();
                        Intrinsics.checkNotNull(contact);

                        contact.updatePresence(3);
                        conversation.updateIncomingChatState(ComposeState.PAUSED);
                        messageService3.notifyChatStateChanged();
                    }
                }

            }
        });
    }

    /**
     * Coroutine body for loadConversation(): it loads the participants and mentions of the current
     * group when both conversation and groupDetail are set, and otherwise returns Unit without
     * doing anything.
     */
    private final class SetConversationCoroutine
            extends kotlin.coroutines.jvm.internal.SuspendLambda
            implements Function2<Object, Object, Object> {

        @Override
        public final Object invoke(Object p1, Object p2) {
            kotlin.coroutines.Continuation completion = (kotlin.coroutines.Continuation) p2;
            Intrinsics.checkNotNullParameter(completion, "completion");
            return new SetConversationCoroutine(completion).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            a0.t5(result);
            if (conversation != null && groupDetail != null) {
                // The participant load goes through the message repository, and its listener
                // formats the list and hands it to the view.
                messageService3.messageRepository.loadGroupParticipantsDisplay(
                        groupDetail.groupIdentityKey,
                        new GroupParticipantsListener() {
                            @Override
                            public void onParticipantsLoaded(List<GroupParticipantsDisplayModel> groupParticipantsDisplayModels) {
                                Intrinsics.checkNotNullParameter(groupParticipantsDisplayModels, "groupParticipantsDisplayModels");
                                view3.showParticipants(formatParticipants(groupParticipantsDisplayModels));
                            }
                        });
                // groupDetail is read again into a local for the mentions query; it was non-null
                // at the check just above.
                GroupDetail detail = groupDetail;
                Intrinsics.checkNotNull(detail);

                String groupIdentityKey = detail.groupIdentityKey;
                final GroupMentionsListener listenerX = new GroupMentionsListener() {
                    @Override
                    public void onMentionsLoaded(List<GroupMentionsModel> groupMentionsModel) {
                        Intrinsics.checkNotNullParameter(groupMentionsModel, "groupMentionsModel");
                        view3.showMentions(groupMentionsModel);
                    }
                };

                // name, server name, image, pin and whether the participant still has a key
                e.l.a.a.f.f.a0.a[] columns = new e.l.a.a.f.f.a0.a[5];
                columns[0] = Contact_Table.name;
                columns[1] = GroupParticipant_Table.server_name;
                columns[2] = Contact_Table.profile_image_url;
                columns[3] = GroupParticipant_Table.qt_pin.q(new e.l.a.a.f.f.o_2.b("G").a());
                e.l.a.a.f.f.g statusCase = a0.E(GroupParticipant_Table.member_public_key.k());
                statusCase.q = Boolean.FALSE;
                e.l.a.a.f.f.f statusCondition = statusCase.o;
                statusCondition.a(Boolean.TRUE);
                // Column 4 takes its name from
                // GroupParticipantsDisplayModel_QueryTable.participant_status, with Boolean.FALSE
                // and Boolean.TRUE as the two values set on it.
                columns[4] = statusCondition.c(GroupParticipantsDisplayModel_QueryTable.participant_status.toString());
                t_2 select = new t_2(columns);
                e.l.a.a.f.f.k_2 from = new e.l.a.a.f.f.k_2<>(select, GroupParticipant.class);
                from.s("G");
                m_2 contactJoin = from.u(Contact.class);
                contactJoin.a("C");

                // "G" always goes with GroupParticipant_Table.qt_pin, "C" with
                // Contact_Table.qt_pin and "A" with Account_Table.qt_pin, the same strings given
                // just after GroupParticipant, Contact and Account enter the query.
                m_2 accountJoin = contactJoin.b(GroupParticipant_Table.qt_pin.q(new e.l.a.a.f.f.o_2.b("G").a())
                        .b(Contact_Table.qt_pin.q(new e.l.a.a.f.f.o_2.b("C").a()))).u(Account.class);
                accountJoin.a("A");
                e.l.a.a.f.f.k_2 joined = accountJoin.b(GroupParticipant_Table.qt_pin.q(new e.l.a.a.f.f.o_2.b("G").a())
                        .b(Account_Table.qt_pin.q(new e.l.a.a.f.f.o_2.b("A").a())));

                // Rows are limited to this group's identity key, and the extra "AND" condition
                // compares the "G" pin with Account.instance.qtPin.
                s_2[] conditions = {GroupParticipant_Table.group_identity_key.c(groupIdentityKey)};
                y where = new y(joined, conditions);
                e.l.a.a.f.f.p_2 accountCondition = GroupParticipant_Table.qt_pin.q(new e.l.a.a.f.f.o_2.b("G").a())
                        .o(Account.instance.qtPin);
                where.s.E("AND", accountCondition);

                e.l.a.a.f.h.a query = new e.l.a.a.f.h.a<>(where);
                // The query hands its transaction and result to
                // MessageRepository.onMentionsQueried together with listenerX, whose
                // onMentionsLoaded passes the mentions to view3.showMentions().
                query.h = (transaction, queryResult) -> MessageRepository.onMentionsQueried(listenerX, transaction, queryResult);
                query.a();
            }

            return Unit.INSTANCE;
        }

        /**
         * Arity 2 matches the Function2 that invoke() implements.
         */
        SetConversationCoroutine(kotlin.coroutines.Continuation completion) {
            super(2, completion);
        }

        @Override
        public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
            Intrinsics.checkNotNullParameter(completion, "completion");
            return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new SetConversationCoroutine(completion);
        }
    }


    /**
     * Coroutine body for updateConversationStatus(): it reloads only the participant line, not the
     * mentions.
     */
    private final class UpdateStatusCoroutine
            extends kotlin.coroutines.jvm.internal.SuspendLambda
            implements Function2<Object, Object, Object> {

        @Override
        public final Object invoke(Object p1, Object p2) {
            kotlin.coroutines.Continuation completion = (kotlin.coroutines.Continuation) p2;
            Intrinsics.checkNotNullParameter(completion, "completion");
            return new UpdateStatusCoroutine(completion).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            a0.t5(result);
            // Reads groupDetail when it runs, with no null check of its own;
            // updateConversationStatus() checked it only at launch.
            messageService3.messageRepository.loadGroupParticipantsDisplay(
                    groupDetail.groupIdentityKey,
                    new GroupParticipantsListener() {
                        @Override
                        public void onParticipantsLoaded(List<GroupParticipantsDisplayModel> groupParticipantsDisplayModels) {
                            Intrinsics.checkNotNullParameter(groupParticipantsDisplayModels, "groupParticipantsDisplayModels");
                            view3.showParticipants(formatParticipants(groupParticipantsDisplayModels));
                        }

                    });
            return Unit.INSTANCE;
        }

        UpdateStatusCoroutine(kotlin.coroutines.Continuation completion) {
            super(2, completion);
        }

        @Override
        public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
            Intrinsics.checkNotNullParameter(completion, "completion");
            return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new UpdateStatusCoroutine(completion);
        }
    }
}
