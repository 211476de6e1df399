/*
 * Drives one open chat screen. It loads a conversation by uuid, builds outgoing messages for it,
 * queues file attachments for upload and pushes each change to the ChatView. loadConversation sets
 * the shared conversation field, and several methods read that field without a null check, so
 * loadConversation must run first. bindService and unbindService add and remove this presenter as
 * a listener on the MessageService. File messages follow one path: createMessage builds and saves
 * the message, its fields are filled and saved again, it joins the conversation, and uploadMessage
 * hands it to the uploader with a SendProgressCallback that redraws it.
 */
package app.ui.chat;

import android.net.Uri;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import app.service.FileSendService;
import app.base.ServiceListenerBinder;
import e.j.b.a.a.m.c;
import e.j.b.a.a.m.e_2;

import h.a.p.b;
import h.a.p.d;
import h.a.q.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation Service listener binder
 */
public abstract class ChatPresenter extends ServiceListenerBinder implements ConversationCallbacks, MessageService.QueueListener {
    public final ChatView view;
    /**
     * Set by loadConversation, and set to null when no conversation has the requested uuid.
     */
    public Conversation conversation;
    public FileSendService uploader;
    public MessageService messageService;

    public ChatPresenter(ChatView view, FileSendService fileUploader, MessageService messageService) {
        this.view = view;
        this.uploader = fileUploader;
        this.messageService = messageService;
    }

    public static void invokeCallback(MessageService.MessagesCallback callback, Message message) {
        callback.onLoaded(0, null);
    }

    public void sendMessage(Message message) {
        messageService.sendMessage(message);
    }

    /**
     * Returns false when the conversation has no contact; otherwise the MessageService decides for
     * the loaded contact.
     */
    public boolean isConversationAvailable() {
        if (this.conversation.loadContact() == null) {
            return false;
        }
        return this.messageService.isAvailable(this.conversation.loadContact());
    }

    public boolean isConversationBlocked() {
        if (this.conversation.loadContact() == null) {
            return false;
        }
        return this.messageService.isBlocked(this.conversation.loadContact());
    }

    /**
     * Pair each call with unbindService so the presenter is removed from the MessageService's
     * listeners.
     */
    public void bindService() {
        super.registerListeners(this.messageService);
    }

    @Override
    public void refreshConversation() {
        view.showConversation(this.conversation);
    }

    /**
     * Does nothing when no conversation is loaded. The uuid argument serves as the quoted id both
     * in createMessage and in setQuotedMessageId.
     */
    public void addDownloadedFile(b attach, String uuid) {
        if (this.conversation != null) {
            Message message = createMessage(uuid);
            message.status = 6;
            message.setQuotedMessageId(uuid);
            if (attach.t != null)
                message.setCaption(attach.t);
            message.fileName = attach.q;
            message.fileUri = attach.v;
            message.type = attach.o;
            message.relativeFilePath = attach.r;
            if (attach.u != null && !attach.u.isEmpty())
                message.fileSize = Long.valueOf(attach.u);
            message.save();
            this.conversation.addMessage(message);
            uploadMessage(message);
        }
    }

    public void addPickedFile(Uri uri, String body, boolean isPritvateFile, String quotedId, QTConnectFile qf) {
        Message message = createMessage(quotedId);
        // A private file takes its path and name from qf and gets type 2. Other files keep the
        // type createMessage gave them, unless getFileType reports 5.
        if (isPritvateFile) {
            message.relativeFilePath = qf.getAbsolutePath();
            message.type = 2;
            message.fileName = qf.getName();
        } else {
            FileSendService fts = this.uploader;
            if (fts == null) {
                throw null;
            } else if (message.getFileType() == 5) {
                String mime = g.d(QTConnectApp.instance, uri);
                if (mime == null) {
                    mime = "";
                }
                // Keeps only the text before the first slash, so "image/png" becomes "image" and
                // gives type 0. Text with no slash, or one that starts with a slash, is compared
                // whole and usually falls to type 4.
                int slash = mime.indexOf("/");
                if (slash > 0) {
                    mime = mime.substring(0, slash);
                }
                switch (mime) {
                    case "video":
                        message.type = 1;
                        break;
                    case "image":
                        message.type = 0;
                        break;
                    case "audio":
                        message.type = 2;
                        break;
                    default:
                        message.type = 4;
                        break;
                }
            }
        }
        message.setQuotedMessageId(quotedId);
        message.setCaption(body);
        message.status = 6;
        message.fileUri = uri;
        // Unlike the other add methods, this one saves and shows the message through the
        // onMessageAdded hook, which runs before the upload starts.
        this.conversation.addMessage(message);
        onMessageAdded(message);
        uploadMessage(message);
    }

    /** The picked file's message is stored and shown in the chat before its upload starts. */
    public void onMessageAdded(Message message) {
        message.save();
        view.updateMessage(message);
    }

    /**
     * The send runs on the uploader's worker handler, not on the caller's thread. The callback
     * holds this same instance, so progress written to it is what the view redraws.
     */
    public final void uploadMessage(Message message) {
        FileSendService fts = this.uploader;
        FileSendService.SendCallback callback = new SendProgressCallback(this, message);
        fts.workerHandler.post(() -> fts.send(message, callback));
    }

    /** A send's progress shown on the chat: the same message instance is updated every time. */
    public static final class SendProgressCallback implements FileSendService.SendCallback {
        public final ChatPresenter presenter;
        public final Message message;

        public SendProgressCallback(ChatPresenter presenter, Message message) {
            this.presenter = presenter;
            this.message = message;
        }

        @Override
        public void onFailed() {
            presenter.view.showErrorResId(R.string.error_file_transmission_failed);
        }

        @Override
        public void onCompleted() {
            presenter.view.updateMessage(message);
        }

        @Override
        public void onProgress(int percent) {
            // Progress is stored on the message before the redraw; a value of 40, for example,
            // leaves compressProgress at 40 for the view to read.
            message.compressProgress = percent;
            presenter.view.updateMessage(message);
        }
    }

    /**
     * Works like addDownloadedFile but does not set a file size.
     */
    public void addFileMessage(d attach, String uuid) {
        if (this.conversation != null) {
            Message message = createMessage(uuid);
            message.status = 6;
            message.setQuotedMessageId(uuid);
            if (attach.t != null)
                message.setCaption(attach.t);
            message.fileName = attach.q;
            message.fileUri = attach.v;
            message.type = attach.o;
            message.relativeFilePath = attach.r;
            message.save();
            this.conversation.addMessage(message);
            uploadMessage(message);
        }
    }

    /**
     * Each attachment gets its own message with the same quoted id. The conversation is marked
     * read once, after all of them are queued; an empty list only marks it read.
     */
    public void addFileMessages(List<d> imageUris, String quotedMessageId) {
        for (d attach : imageUris) {
            addFileMessage(attach, quotedMessageId);
        }
        markConversationRead();
    }

    public void resetComposer() {
        this.uploader.cancelAll();
        this.messageService.clearConversation(this.conversation);
    }

    /**
     * A direct chat (mode 0) chooses a builder by contact state: blocked first, then available,
     * otherwise empty. With no contact, both checks return false, so outwardId is never read. Any
     * other mode goes through the group service with quotedId. The message is saved before it is
     * returned, so a caller that changes fields must save again.
     */
    public final Message createMessage(String quotedId) {
        Conversation c = this.conversation;
        Message message;
        if (c.mode == 0) {
            if (isConversationBlocked()) {
                message = Message.createVersionedWithGeneratedUuid(this.conversation, this.conversation.loadContact().outwardId);
            } else if (isConversationAvailable()) {
                message = Message.createWithGeneratedUuid(this.conversation, this.conversation.loadContact().outwardId);
            } else {
                message = Message.createEmpty(this.conversation);
            }
        } else {
            message = this.messageService.groupService.createMessageWithQuote(c, quotedId, false);
        }
        message.save();
        return message;
    }

    public String getDisplayName(String uuid) {
        return this.messageService.resolveDisplayName(uuid);
    }

    public void sendMessages(List<Message> unfileMessageList, Message lastMsg) {
        this.conversation.collectSortedMessages(unfileMessageList);
        view.showMessagesWithNew(unfileMessageList, lastMsg);
        refreshConversation();
        if (e_2.b() == null) {
            throw null;
        }
        // loadMessages runs on a new thread, so this method returns without waiting for the load.
        if (!((c) e_2.b).d)
            new Thread(this::loadMessages).start();
    }

    /**
     * Clears the unread count locally, then redraws the full sorted list and the conversation.
     * Does nothing when no conversation is loaded.
     */
    public void markConversationRead() {
        List<Message> unfileMessageList = new ArrayList<>();
        Conversation c = this.conversation;
        if (c != null) {
            c.unreadCount = 0;
            c.collectSortedMessages(unfileMessageList);
            this.view.showMessages(unfileMessageList);
            refreshConversation();
            if (e_2.b() == null) {
                throw null;
            }
            if (!((c) e_2.b).d)
                new Thread(this::loadMessages).start();
        }
    }

    public void unbindService() {
        super.unregisterListeners(this.messageService);
    }

    public void resendMessage(Message message) {
        MessageService service = this.messageService;
        String uuid = message.uuid;
        if (service == null) {
            throw null;
        }
        Conversation conversation = message.getConversation();
        int status = message.status;
        // Statuses 5, 6 and 7 are retried. Any other status acts only when fileTransferStatus is
        // 1: a ready file (checksum set, local file present) is sent, anything else is retried.
        if (status != 0 && status != -1) {
            if (status != 5 && status != 7 && status != 6) {
                if (message.fileTransferStatus == 1) {
                    if (message.fileChecksum != null && k.a0.a0.G1(message).exists()) {
                        QTConnectService.instance.workerThread.deliverMessage(message);
                    } else {
                        service.retryMessage(message, true);
                    }
                }
            } else {
                service.retryMessage(message, true);
            }
        } else if (conversation.mode == 0) {
            if (service.isBlocked(conversation.loadContact())) {
                QTConnectService.instance.workerThread.deliverMessage(message);
            } else {
                byte[] bytes = uuid.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                message.status = 0;
                service.sendPacket(service.packetFactory.buildReceiptPacket(conversation, 5, bytes).toBytes(), conversation.loadContact());
            }
        } else {
            QTConnectService.instance.workerThread.deliverMessage(message);
        }
    }

    public void loadMessages() {
        this.messageService.loadMessages(this.conversation, false);
    }

    /**
     * Clears earlier search results and this conversation's notification before filling the title
     * and draft. A direct chat is titled by its resolved display name, a group by groupName. An
     * unknown uuid logs how many conversations are known and shows the empty state.
     */
    public void loadConversation(String uuid) {
        this.conversation = this.messageService.findConversationByUuid(uuid);
        if (this.conversation != null) {
            this.conversation.searchMessageList.clear();
            QTConnectService.instance.notificationHelper.removeConversation(this.conversation);
            ChatView chatView = this.view;
            Conversation c = this.conversation;
            chatView.setTitle(c.mode == 0 ? c.resolveDisplayName() : c.groupName);
            chatView.setDraft(this.conversation.draftText);
        } else {
            timber.log.Timber.e("conversation is null " + uuid + " , all " + this.messageService.conversations.size(), new Object[0]);
            view.showEmpty();
        }
    }
}
