/*
 * Runs one-to-one messaging on its own looper thread. It holds the loaded conversations, a send
 * queue per conversation uuid, and the contacts with friend packets or key-chain pulls still
 * outstanding. sendMessage puts a message into its conversation and queue, processQueueHead takes
 * the head, and dispatchMessage picks the encryption and packet path from the contact's feature
 * bits before handing the bytes to settingsStore. Delivery events come back through onEvent, which
 * moves the head on and posts the next processQueueHead. The retry loops post themselves through
 * handler, which exists only after onLooperPrepared, so the thread must be started before those
 * paths run.
 */
package com.gartanex.qtconnect.services

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.widget.Toast
import androidx.annotation.Keep
import app.listener.MessageListener
import app.eventbus.EventBus.NoArgListener
import app.listener.TimeListener
import app.listener.ValueListener
import app.data.MessageRepository
import app.bitmask.FeatureMask
import app.upload.transfer.MediaTransfer
import app.group.message.MessageEncryptor
import app.group.message.PacketFactory
import app.wire.packet.Message2
import app.group.packet.PacketToken
import e.a.a.p.packet.EncryptedPacket
import com.gartanex.qtconnect.model.group.ChannelPassRequest
import app.service.KeyChainPullCallback
import app.service.KeyUpdater
import app.service.UploadCallback
import app.packet.handler.ConversationKeyHandler
import app.eventbus.AppUtils
import app.listener.ContactPositionListener
import app.eventbus.SecureChannel
import app.eventbus.SerialExecutor
import app.eventbus.formatTimestamp
import app.eventbus.isPast
import app.eventbus.minutesBetween
import app.ui.widget.ComposeState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.CallLog
import com.gartanex.qtconnect.model.CallLog_Table
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Contact_Table
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.model.Conversation_Table
import com.gartanex.qtconnect.model.EncryptionKey
import com.gartanex.qtconnect.model.EnterpriseConfiguration
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.model.Message_Table
import com.gartanex.qtconnect.model.QuotedMessage
import com.gartanex.qtconnect.model.Transferable
import com.gartanex.qtconnect.model.group.GroupReceipt
import com.gartanex.qtconnect.model.group.GroupReceipt_Table
import com.gartanex.qtconnect.model.group.SenderModel
import com.gartanex.qtconnect.utis.Encryption
import com.raizlabs.android.dbflow.sql.language.NameAlias
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.queriable.StringQuery
import app.eventbus.AppConfig
import k.a0.a0
import h.a.p.a as MediaFile
import h.a.p.b as RemoteMediaFile
import org.json.JSONObject
import org.libsodium.jni.SodiumJNI
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Subclasses HandlerThread named BGMessageService, so the timed retry passes run in order on one
 * background looper. It also receives contact position callbacks through onContactAt and bus
 * events through onNoArgEvent.
 */
class MessageService(
    @JvmField val packetFactory: PacketFactory,
    @JvmField val messageEncryptor: MessageEncryptor,
    @JvmField val messageRepository: MessageRepository,
    @JvmField val keyUpdater: KeyUpdater,
    @JvmField val featureMask: FeatureMask
) : HandlerThread("BGMessageService"), ContactPositionListener, NoArgListener {

    init {
        // android.os.Process.setThreadPriority acts on the calling thread, and an init block runs
        // inside the constructor, so this applies to the thread that builds the service rather
        // than to the looper thread started later.
        Process.setThreadPriority(10)
    }

    /**
     * Used with !! by markConversationRead, deleteMessages, queuePendingMessages, forwardMessages
     * and importMediaItems for group conversations (mode 1), so it has to be set before any group
     * conversation is touched.
     */
    @JvmField
    var groupService: GroupService? = null
    @JvmField
    var groupRef: Marker? = null
    /**
     * Filled by loadEnterpriseConfig from the single stored EnterpriseConfiguration row; it is
     * null when the table is empty.
     */
    @JvmField
    var enterpriseConfig: EnterpriseConfiguration? = null
    @JvmField
    val serialExecutor: SerialExecutor = SerialExecutor()
    /**
     * The in-memory conversation list that every lookup shares. Because it is a
     * CopyOnWriteArrayList, each loop over it walks a snapshot, so adds and removes from other
     * threads do not break an iteration in progress.
     */
    @JvmField
    val conversations: MutableList<Conversation> = CopyOnWriteArrayList()
    /**
     * Filled by loadCallLogs with at most 50 rows, newest first, each joined to its contact's
     * name.
     */
    @JvmField
    val callLogs: MutableList<CallLog> = CopyOnWriteArrayList()
    /**
     * Created in onLooperPrepared on this thread's looper. Until then it is null, and the callers
     * that use handler!! would throw.
     */
    @JvmField
    var handler: Handler? = null
    /**
     * One FIFO queue per conversation uuid, created lazily by getQueue. Only the head is in
     * flight: processQueueHead sends it, and onEvent polls it once a matching event 230 arrives.
     */
    @JvmField
    val queues: ConcurrentMap<String, ConcurrentLinkedQueue<Message>> = ConcurrentHashMap()
    /**
     * qtPins waiting for a key-chain pull. enqueueKeyChainPull adds them without duplicates and
     * processKeyChainPulls drains them.
     */
    @JvmField
    val pendingKeyChainPulls: ConcurrentLinkedQueue<String> = ConcurrentLinkedQueue()
    /**
     * The chats list. refreshMessages, refreshChats, clearChatListLoading and notifyMessageChanged
     * call it when it is set and skip it when it is null.
     */
    @JvmField
    var chatListener: ServiceCallbacks? = null
    @JvmField
    var loadingListener: VoidCallback? = null
    /**
     * Told by refreshContacts whenever the contact list has to be drawn again.
     */
    @JvmField
    var refreshListener: RefreshCallback? = null
    @JvmField
    var taskListener: TaskCallback? = null
    /** The open chat screen's slots, filled by ServiceListenerBinder. */
    @JvmField
    var queueListener: QueueListener? = null
    /**
     * notifyMessageChanged forwards each changed message here, and refreshChats calls
     * onConnectionChanged(false).
     */
    @JvmField
    var callback: Callback? = null
    @JvmField
    var flusher: Flusher? = null
    /**
     * Told of presence changes by handleContactOnline and refreshConversations.
     */
    @JvmField
    var refresher: Refresher? = null
    @JvmField
    var callLogListener: CallLogListener? = null
    @JvmField
    var stateListener: StateListener? = null
    /** Held while the startup state is restored. */
    @JvmField
    val lock = Any()
    /** Cleared while a contact request is being sent. */
    var enabled: Boolean = true
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Contacts with a friend packet out, keyed by qtPin. sendFriendPacket adds them; onEvent sets
     * deliveryStatus to 1 and removes the entry when event 230 arrives for a type 4 token.
     */
    @JvmField
    val pendingFriendContacts: ConcurrentMap<String, Contact> = ConcurrentHashMap()
    /**
     * Runs the uploads for groups and primary contacts, and the download started for a version 3
     * file that has only a remote URL.
     */
    @JvmField
    val mediaTransfer: MediaTransfer = MediaTransfer(messageRepository)
    /** The conversations, as the chat screen's forward check reads them. */
    @JvmField
    val messagesList: MutableList<Conversation> = conversations

    /**
     * Keeps the roster contacts whose isInRoster is set and puts those matching feature 2 first.
     * Collections.sort is stable, so each half keeps its roster order: A(no), B(yes), C(no),
     * D(yes) becomes B, D, A, C.
     */
    fun getGroupableContacts(): List<Contact> {
        val contacts: List<Contact> = Account.instance.roster.getContacts()
        val sorted: MutableList<Contact> = ArrayList()
        for (contact: Contact in contacts) {
            if (contact.isInRoster) {
                sorted.add(contact)
            }
        }
        Collections.sort(sorted) { fst: Contact, snd: Contact ->
            val firstHasFile: Boolean = featureMask.matchesFeatures(fst.getExtendedAddressBytes(), 2)
            val secondHasFile: Boolean = featureMask.matchesFeatures(snd.getExtendedAddressBytes(), 2)
            if (firstHasFile == secondHasFile) 0 else if (firstHasFile) -1 else 1
        }
        return sorted
    }

    /**
     * Links message to the quoted one through parentMsgId and stores a QuotedMessage snapshot of
     * it. For a file, the snapshot shows the file name in place of the body and takes the file's
     * type, caption and name. The snapshot row is persisted with update() before the caller sends
     * message.
     */
    fun attachQuote(message: Message, quoteMessage: Message) {
        message.parentMsgId = quoteMessage.uuid
        val quotedMessage = QuotedMessage()
        quotedMessage.uuid = quoteMessage.uuid
        quotedMessage.body = if (quoteMessage.isFile) quoteMessage.fileName else quoteMessage.body
        quotedMessage.mBodyToDisplay = if (quoteMessage.isFile) quoteMessage.fileName else quoteMessage.body
        quotedMessage.conversationUuid = quoteMessage.conversationUuid
        quotedMessage.parentMsgId = quoteMessage.parentMsgId
        val remoteQTPin: String? = quoteMessage.remoteQTPin
        quotedMessage.remoteQTPin = remoteQTPin ?: Account.instance.qtPin
        quotedMessage.type = quoteMessage.type
        // A quote with no remoteQTPin is our own message, so it is credited to You; otherwise the
        // conversation's display name is used. Both !! throw if the message has no conversation or
        // the name is null.
        quotedMessage.senderModel = SenderModel(
            if (quoteMessage.remoteQTPin == null) "You" else message.getConversation()!!.resolveDisplayName()!!,
            false
        )
        // Thumbnail sources, in order: the stored thumbnails in the media metadata; then, for type
        // 1, or type 0 without a transferable, an image decoded from the local file. Other file
        // types get no thumbnail.
        if (quoteMessage.isFile) {
            val mdd = quoteMessage.mediaMetadataData
            val lowQualityImage: ByteArray? = mdd?.thumbnails
            if (mdd != null && lowQualityImage != null) {
                quotedMessage.thumbnail = lowQualityImage
            } else {
                val type: Int = quoteMessage.type
                if (type == 1 || (type == 0 && quoteMessage.transferable == null)) {
                    try {
                        // Glide's submit().get() blocks until decoding finishes, and Glide refuses
                        // it on the main thread, so this path needs a background caller. The
                        // override caps the image at 100 by 100 with AT_MOST downsampling, and the
                        // bitmap is compressed at quality 90 in AppConfig.imageFormat.
                        val bitmap: Bitmap = Glide.with(QTConnectApp.instance)
                            .asBitmap()
                            .load(quoteMessage.relativeFilePath)
                            .apply(RequestOptions().override(100, 100).downsample(DownsampleStrategy.AT_MOST))
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                        quotedMessage.thumbnail = ByteArrayOutputStream().also { bitmap.compress(AppConfig.imageFormat, 90, it) }.toByteArray()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                    }
                }
            }
            // Overwrites the type copied above, so a file quote carries the quoted message's
            // fileType.
            quotedMessage.type = quoteMessage.fileType
            quotedMessage.caption = quoteMessage.caption
            quotedMessage.fileName = quoteMessage.fileName
        }
        message.quotedMessage = quotedMessage
        quotedMessage.update()
    }

    @SuppressLint("SwitchIntDef")
    override fun onContactAt(contact: Contact, contactPosition: Int) {
        when (contactPosition) {
            5, 6, 8, 9, 10, 12, 14, 15, 30, 31 -> {
                handler!!.postDelayed(
                    { handleContactOnline(contact) },
                    TimeUnit.SECONDS.toMillis(1L)
                )
            }
        }
    }

    /**
     * Records the contact as seen now. If it has a conversation, that conversation's retry backoff
     * is reset, so processPendingRetries treats it as due at once. The previous presence and
     * last-seen time are read before the update because the catch-up below depends on them. A
     * previous presence of 3, or a gap of 30 minutes or more (10:00 to 10:45 gives 45), restarts
     * the send queue, resends outstanding read confirmations and hands the contact's stored
     * channel pass requests to the group worker.
     */
    fun handleContactOnline(contact: Contact) {
        val now: Long = System.currentTimeMillis()
        val prevSeen: Long = contact.lastSeen
        val prevPresence: Int = contact.presence
        contact.lastSeen = now
        contact.update()
        // Without a conversation, only the new lastSeen is saved.
        val conversation: Conversation = findConversation(contact.qtPin) ?: return
        conversation.retryCount = 0L
        conversation.nextRetryAt = now
        // Presence 2 is left as it is. Any other value becomes 1, and both the chats list and the
        // open chat are refreshed.
        if (contact.presence != 2) {
            contact.updatePresence(1)
            refreshMessages()
            refresher?.onPresenceUpdate()
        }
        if (prevPresence == 3 || minutesBetween(prevSeen, now) >= 30L) {
            processQueueHead(conversation, "handleContactOnline")
            // Read messages whose read confirmation has not been sent yet
            val unconfirmed: List<Message> = SQLite.select()
                .from(Message::class.java)
                .where(Message_Table.conversation_uuid.eq(conversation.uuid))
                .and(Message_Table.seen_confirmation_status.notEq(1))
                .and(Message_Table.is_read.eq(1))
                .and(Message_Table.status.eq(2))
                .orderBy(Message_Table.time_creation, false)
                .queryList()
            // Rows loaded from the database are attached to the in-memory conversation before any
            // confirmation is built from them.
            for (m: Message in unconfirmed) {
                m.setConversation(conversation)
            }
            for (m: Message in unconfirmed) {
                sendReadConfirmation(conversation, m)
            }
            // The group worker's handler is prepared before posting. The posted loop reads every
            // ChannelPassRequest row on the worker's thread and sends only those whose qTPin
            // equals this contact's.
            val worker = GroupDataService.worker
            worker.prepareHandler()
            worker.post {
                for (request in SQLite.select().from(ChannelPassRequest::class.java).queryList())
                    if (request.qTPin == contact.qtPin) worker.sendChannelPassRequest(request)
            }
        }
    }

    /**
     * Runs on this thread once its looper exists. The handler is made here, and the three
     * self-scheduling passes start as the first posted task; after that each keeps itself going
     * with postDelayed.
     */
    override fun onLooperPrepared() {
        super.onLooperPrepared()
        handler = Handler(looper)
        handler!!.post {
            processPendingRetries()
            runDailyFriendRequests()
            processKeyChainPulls()
        }
    }

    fun getConversations(): List<Conversation> {
        return conversations
    }

    fun findConversationByPhone(phone: String): Conversation? {
        for (c: Conversation in conversations) {
            if (c.phoneNo == phone) return c
        }
        return null
    }

    /**
     * Only event 20 is handled, by posting retryStaleConversations. handler? drops the event if
     * the looper is not ready yet.
     */
    override fun onNoArgEvent(event: Int?) {
        if (event == 20) {
            handler?.post { retryStaleConversations() }
        }
    }

    /**
     * Each conversation that holds a message with status 3 or 6 gets its own posted
     * retryConversation, so the scan itself sends nothing.
     */
    fun retryStaleConversations() {
        for (c: Conversation in getConversations()) {
            if (hasPendingStatus(c)) {
                handler!!.post { retryConversation(c) }
            }
        }
    }

    /**
     * Any exception while walking the messages is logged, and the conversation then counts as
     * having nothing pending.
     */
    fun hasPendingStatus(c: Conversation): Boolean {
        try {
            for (m: Message in c.messages) {
                if (m.getStatus() == 3 || m.getStatus() == 6) return true
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }

    /**
     * Makes the conversation due now and takes one step off its backoff count, never below zero,
     * before sending the queue head. For example, a count of 4 becomes 3, so the next gap
     * processPendingRetries sets is 9 seconds instead of 12.
     */
    fun retryConversation(conversation: Conversation) {
        conversation.nextRetryAt = System.currentTimeMillis()
        val retryCount: Long = conversation.retryCount
        if (retryCount > 0L) {
            conversation.retryCount = retryCount - 1L
        }
        processQueueHead(conversation, "handleNetworkChange")
    }

    /**
     * Handles every one-to-one conversation (mode 0) that has pending messages and whose due time
     * has arrived. For each it sets a linear backoff and, while the contact's handshake is
     * unfinished, resends a handshake packet. The delay is 3 seconds times the count before it is
     * incremented, so counts 0, 1 and 2 give 0, 3 and 6 seconds. The pass then reposts itself for
     * the earliest new due time and stops once no conversation qualified.
     */
    fun processPendingRetries() {
        val copy: List<Conversation> = conversations
        val now: Long = System.currentTimeMillis()
        var earliest: Long = 0
        for (conversation: Conversation in copy) {
            if (conversation.mode != 0) continue
            if (!conversation.hasPendingMessages) continue
            // Conversations that are not yet due are skipped before the earliest check, so they do
            // not set the next wake-up.
            if (conversation.nextRetryAt > now) continue
            val retryCount: Long = conversation.retryCount
            conversation.nextRetryAt = 3L * retryCount * 1000L + now
            conversation.retryCount = retryCount + 1L
            val contact: Contact? = conversation.loadContact()
            // A missing or deleted contact has already had its backoff advanced above, but nothing
            // is sent and it is left out of the next wake-up.
            if (contact == null || contact.isDeleted) continue
            // Status 5 gets a hello packet, and status 3 gets a type 4 status packet carrying a
            // fresh key-exchange packet. Other statuses send nothing here.
            if (contact.status == 5) {
                sendPacket(
                    packetFactory.buildHelloPacket(contact, Account.instance, 5).toBytes(),
                    contact
                )
            } else if (contact.status == 3) {
                val account: Account = Account.instance
                sendFriendPacket(
                    packetFactory.buildStatusPacket(contact, 4, account, account.buildKeyExchangePacket()).toBytes(),
                    contact,
                    false
                )
            }
            if (earliest == 0L || conversation.nextRetryAt < earliest) {
                earliest = conversation.nextRetryAt
            }
        }
        if (earliest != 0L) {
            // At count 0 the earliest time equals now, so the next pass is posted with no delay;
            // after that the gaps grow by 3 seconds.
            handler!!.postDelayed({ processPendingRetries() }, earliest - now)
        }
    }

    /**
     * Matches either phoneNo or uuid and returns the first hit in list order, so the same call
     * serves qtPins, group identity keys and conversation uuids.
     */
    fun findConversation(name: String): Conversation? {
        for (c: Conversation in conversations) {
            if (c.phoneNo == name || c.uuid == name) return c
        }
        return null
    }

    fun findConversationByUuid(uuid: String): Conversation? {
        for (c: Conversation in conversations) {
            if (c.uuid == uuid) return c
        }
        return null
    }

    /**
     * Trims the call log table to its 50 newest rows, then reloads callLogs from a left join with
     * the contacts table (aliased L and C), so each log also carries its contact's name, or null
     * when no contact matches. The in-memory list is cleared first and stays empty if a query
     * throws.
     */
    fun loadCallLogs() {
        this.callLogs.clear()
        val callLogs: MutableList<CallLog> = this.callLogs
        // Keep only the 50 most recent call logs
        val latestCallIds = SQLite.select(CallLog_Table.call_id)
            .from(CallLog::class.java)
            .where()
            .orderBy(CallLog_Table.start_time, false)
            .limit(50)
        // The latestCallIds select is not run by itself; it becomes the subquery of this delete.
        SQLite.delete()
            .from(CallLog::class.java)
            .where(CallLog_Table.call_id.notIn(latestCallIds))
            .execute()
        val joined = SQLite.select(
            CallLog_Table.call_id.withTable(NameAlias.Builder("L").build()),
            CallLog_Table.qt_pin.withTable(NameAlias.Builder("L").build()),
            CallLog_Table.call_direction,
            CallLog_Table.call_type,
            CallLog_Table.connected_time,
            CallLog_Table.duration,
            CallLog_Table.status.withTable(NameAlias.Builder("L").build()),
            CallLog_Table.start_time,
            Contact_Table.name.withTable(NameAlias.Builder("C").build())
        )
            .from(CallLog::class.java)
            .`as`("L")
            .leftOuterJoin(Contact::class.java)
            .`as`("C")
            .on(
                CallLog_Table.qt_pin.withTable(NameAlias.Builder("L").build())
                    .eq(Contact_Table.qt_pin.withTable(NameAlias.Builder("C").build()))
            )
            .limit(50)
        // orderBy is added to the same builder after limit. DBFlow builds the SQL when queryList
        // runs, so the rows still come newest first.
        joined.orderBy(CallLog_Table.start_time, false)
        callLogs.addAll(joined.queryList())
    }

    @Keep
    fun onEvent(event: Int?, ref: PacketToken) {
        val packetType: Int = ref.packetType
        if (packetType == 4) {
            if (event == 230) {
                // The friend token's packetId is looked up as a qtPin, because sendFriendPacket
                // builds the token from the contact's qtPin.
                val contact: Contact? = pendingFriendContacts[ref.packetId]
                if (contact != null) {
                    Timber.d("Friend request sent from %s", contact.getFullQtPin())
                    contact.deliveryStatus = 1
                    contact.update()
                    pendingFriendContacts.remove(ref.packetId)
                } else {
                    Timber.e("onPacketDeliveryComplete: Contact is null for contact packet token %s", ref.packetId)
                }
            }
        } else if (packetType == 3) {
            // For type 3, the packetId selects a conversation queue and the subId must equal the
            // head's uuid. An event for any other message is only logged.
            val queue: ConcurrentLinkedQueue<Message>? = queues[ref.packetId]
            if (queue != null) {
                val message: Message? = queue.peek()
                if (message != null && message.uuid == ref.subId) {
                    if (event == 230) {
                        Timber.d("onMessageDeliveryComplete %s", message.uuid)
                        // Status 7 or lower becomes 10 here. A head already at 8 stays at 8, and
                        // one at 9 or above is left alone. For those cases the second notify below
                        // also fires: status 8 gives two notifications, while status 3 gives one.
                        if (message.getStatus() <= 7) {
                            setMessageStatus(message, 10)
                        }
                        notifyMessageChanged(message)
                        // A blank message is deleted from the database once it has been delivered.
                        if (message.isBlank) {
                            message.delete()
                        } else if (message.getStatus() != 10) {
                            notifyMessageChanged(message)
                        }
                        // Only event 230 removes the head. For any other event on a matching head,
                        // the head stays and is sent again by the processQueueHead posted below.
                        queue.poll()
                    }
                    // !! throws if the head has no conversation. The next head is processed on
                    // this thread's looper, not on the caller's thread.
                    val conversation: Conversation = message.getConversation()!!
                    handler?.post { processQueueHead(conversation, "onMessageDeliveryComplete") }
                } else {
                    Timber.e("onMessageDeliveryComplete - message uuid does not match")
                }
            } else {
                Timber.e("onMessageDeliveryComplete - Message Id not in queue")
            }
        }
    }

    /**
     * Sends at most one message per call: the queue head. Later messages wait until onEvent,
     * updateMessageStatus or a retry calls this again. Version 3 messages are sent while their
     * retry budget lasts. Other versions also need keyValidity not yet past; otherwise a key
     * exchange with argument 7 is sent instead and the message stays queued. A message whose
     * retryCount has passed 15 is marked status 5, dropped from the queue and shown as changed.
     */
    fun processQueueHead(conversation: Conversation, from: String) {
        val queue: ConcurrentLinkedQueue<Message> = getQueue(conversation)
        // The head is read twice because another thread may poll the queue in between; the elvis
        // return covers that case.
        if (queue.peek() == null) return

        val message: Message = queue.peek() ?: return
        if (message.isFile) {
            // A file message without a name or a source can never be sent
            if (message.fileName == null || (message.relativeFilePath == null && message.mediaUrl.isNullOrEmpty())) {
                // A retryCount of 16 puts the message past the limit of 15, so
                // queuePendingMessages will not queue it again on reload.
                message.setStatus(5)
                message.retryCount = 16
                message.update()
                removeFromQueue(message)
                notifyMessageChanged(message)
                if (queue.isEmpty()) conversation.hasPendingMessages = false
                return
            }
        }

        if (message.messageVersion == 3) {
            val retryCount: Int = message.retryCount
            if (retryCount > 15) {
                message.setStatus(5)
                message.update()
                removeFromQueue(message)
                notifyMessageChanged(message)
                if (queue.isEmpty()) conversation.hasPendingMessages = false
                return
            }
            Timber.d(
                "sending msg from queue %s retry count %d status %d uuid %s",
                message.body, retryCount, message.getStatus(), message.uuid
            )
            // A file not yet at status 10 whose transfer status is 2, 1 or -1 goes through
            // mediaTransfer. Status 1 is left to run, and the others start an upload. Both cases
            // return without dispatching.
            if (message.isFile && message.getStatus() != 10) {
                val fileTransferStatus: Int = message.fileTransferStatus
                if (fileTransferStatus == 2 || fileTransferStatus == 1 || fileTransferStatus == -1) {
                    if (message.fileTransferStatus == 1) return
                    mediaTransfer.upload(message)
                    return
                }
            }
            // A file known only by its remote URL starts a download and is still dispatched in the
            // same call.
            if (message.isFile && message.relativeFilePath == null && message.mediaUrl != null) {
                mediaTransfer.download(message)
            }
            dispatchMessage(message)
            // The count rises after every dispatch, even when dispatchMessage caught an exception.
            // Starting from zero, a message that keeps failing is therefore given up after 16
            // sends.
            message.retryCount++
            if (queue.isEmpty()) conversation.hasPendingMessages = false
            message.save()
        } else {
            // resetKeyValidity writes 1 into this field, and isPast decides whether the message
            // may go or a key exchange is sent instead.
            if (!isPast(conversation.keyValidity)) {
                val retryCount: Int = message.retryCount
                if (retryCount > 15) {
                    message.setStatus(5)
                    message.update()
                    removeFromQueue(message)
                    if (queue.isEmpty()) conversation.hasPendingMessages = false
                    notifyMessageChanged(message)
                    return
                }
                Timber.d(
                    "sending msg from queue %s retry count %d status %d uuid %s",
                    message.body, retryCount, message.getStatus(), message.uuid
                )
                // A running upload (transfer status 1) holds the queue without using up a retry.
                if (message.isFile && message.fileTransferStatus == 1) {
                    return
                }
                dispatchMessage(message)
                message.retryCount++
                if (queue.isEmpty()) conversation.hasPendingMessages = false
                message.update()
            } else if (conversation.loadContact() != null) {
                Timber.d("processQueueHead: Session key expired location %s %s", from, message.remoteQTPin)
                // The message is neither dispatched nor counted. It stays at the head for a later
                // call that finds the key valid.
                ConversationKeyHandler.sendKeyExchange(QTConnectApp.instance.settingsStore, packetFactory, 7, conversation)
            }
        }
    }

    /**
     * Java callers see this method as sendSessionResetPacket. Primary contacts (feature 9) get
     * encryptChatMessage with their secondary key, plus a static key from getOrCreateEncryptionKey
     * for type -4, and are sent with a delivery token. Amigo contacts (feature 4) get
     * buildOutgoingMessage. Any other contact gets a text payload bound to its extended address
     * bytes. Files reach primary contacts this way only at transfer status 0; other files go to
     * uploadFile. A missing conversation or contact sends nothing, and exceptions are only
     * printed, which leaves the message queued.
     */
    @JvmName("sendSessionResetPacket")
    fun dispatchMessage(message: Message) {
        try {
            if (message.getConversation() == null || message.getConversation()!!.loadContact() == null) return
            if (message.isFile) {
                val transferStatus: Int = message.fileTransferStatus
                if (isPrimaryContact(message.getConversation()!!.loadContact()) && message.fileTransferStatus == 0) {
                    val staticEncKey: EncryptionKey? =
                        if (message.type == -4) getOrCreateEncryptionKey(message.getConversation()!!.loadContact()!!) else null
                    val encKeyPrimary: EncryptionKey? =
                        messageRepository.getSecondaryEncryptionKey(message.getConversation()!!.loadContact()!!.qtPin)
                    sendToContact(
                        messageEncryptor.encryptChatMessage(message, encKeyPrimary, staticEncKey),
                        message,
                        message.getConversation()!!.loadContact()!!
                    )
                } else {
                    // retryEvenIfFull is true unless the transfer status is -1 or 0.
                    uploadFile(
                        message,
                        message.fileTransferStatus != -1 && message.fileTransferStatus != 0
                    )
                }
            } else if (isPrimaryContact(message.getConversation()!!.loadContact())) {
                val staticEncKey: EncryptionKey? =
                    if (message.type == -4) getOrCreateEncryptionKey(message.getConversation()!!.loadContact()!!) else null
                val encKeyPrimary: EncryptionKey? =
                    messageRepository.getSecondaryEncryptionKey(message.getConversation()!!.loadContact()!!.qtPin)
                sendToContact(
                    messageEncryptor.encryptChatMessage(message, encKeyPrimary, staticEncKey),
                    message,
                    message.getConversation()!!.loadContact()!!
                )
            } else if (isAmigoContact(message.getConversation()!!.loadContact())) {
                sendPacket(
                    messageEncryptor.buildOutgoingMessage(message, null, false).toBytes(),
                    message.getConversation()!!.loadContact()!!
                )
            } else {
                val extendedAddressBytes: ByteArray =
                    Objects.requireNonNull(message.getConversation()!!.loadContact()!!.getExtendedAddressBytes())
                sendPacket(
                    messageEncryptor.buildTextPayload(message, extendedAddressBytes).toBytes(),
                    message.getConversation()!!.loadContact()!!
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One-to-one uploads to non-primary contacts run on a new thread, tracked by thread id under
     * the message uuid. Groups and primary contacts go through mediaTransfer.
     */
    fun uploadFile(message: Message, retryEvenIfFull: Boolean) {
        // A message at status -1 is not uploaded at all. An entry in pendingIds blocks a second
        // upload thread only while the status is below 8; from 8 upward a new thread starts and
        // replaces the stored id. The id is stored before start(), so a call that arrives while
        // the thread is starting already finds it.
        if (message.getConversation()!!.mode != 1 && !isPrimaryContact(message.getConversation()!!.loadContact())) {
            val uploader = QTConnectService.instance.connectivityHelper
            if (message.getStatus() != -1) {
                if (uploader.pendingIds.containsKey(message.uuid) && message.getStatus() < 8) {
                    Timber.d("File is already in active upload")
                } else {
                    val uploadThread = Thread { uploader.sendFile(message, retryEvenIfFull) }
                    uploader.pendingIds[message.uuid] = uploadThread.id
                    uploadThread.start()
                }
            }
        } else {
            mediaTransfer.upload(message)
        }
    }

    /** The peer asked to retract a message: the local copy goes and a delete receipt answers. */
    @JvmName("incrementMessageReadCount")
    fun retractMessage(messageId: String, conversation: Conversation) {
        // Java callers see this method as incrementMessageReadCount. If a local path is recorded
        // and deleteLocalFile returns false, nothing more happens: the row stays and no receipt is
        // sent. An unknown uuid still gets a receipt, built from a placeholder text message that
        // carries the requested uuid.
        val message: Message? = conversation.findFirstMessageByUuid(messageId)
        if (message != null) {
            message.setConversation(conversation)
            val relativeFilePath: String? = message.relativeFilePath
            if (relativeFilePath != null && relativeFilePath.isNotEmpty() && !deleteLocalFile(message)) {
                return
            }
            message.delete()
            sendDeleteReceipt(conversation, message)
            conversation.messages.remove(message)
            refreshChats()
        } else {
            val delMessage: Message = Message.createText(conversation, "Retracted")
            delMessage.setConversation(conversation)
            delMessage.uuid = messageId
            sendDeleteReceipt(conversation, delMessage)
        }
    }

    @JvmName("processReferredMessage")
    fun deleteMessageById(messageId: String, conversation: Conversation) {
        var message: Message? = conversation.findFirstMessageByUuid(messageId)
        if (message == null) {
            message = messageRepository.getMessageByUuid(messageId) ?: return
            message.setConversation(conversation)
        }
        removeMessageAndFile(message)
        refreshChats()
    }

    /**
     * For a file message, the local file is deleted, any transfer is cancelled and its worker task
     * is finished before the row is deleted and removed from the conversation; the deleteLocalFile
     * result is ignored. No send queue is touched, which is why deleteMessages and deleteMessage
     * remove the message from a queue first.
     */
    fun removeMessageAndFile(message: Message) {
        if (message.isFile) {
            deleteLocalFile(message)
            val transferable: Transferable? = message.transferable
            transferable?.cancel()
            QTConnectService.instance.workerThread.finishTask(message.uuid)
        }
        message.delete()
        message.getConversation()!!.removeMessage(message)
    }

    /**
     * One-to-one conversations are keyed by the contact's qtPin and use mode 0.
     */
    fun getOrCreateConversationFor(contact: Contact): Conversation {
        return getOrCreateConversation(contact.qtPin, 0)
    }

    @Synchronized
    fun getOrCreateConversation(number: String, mode: Int): Conversation {
        val existing: Conversation? = findConversation(number)
        if (existing != null) return existing

        val conversation = Conversation(number, mode)
        conversations.add(conversation)
        conversation.save()
        if (mode == 0) {
            val systemMessage: Message = Message.createWithBodyAndType(
                conversation,
                Account.instance.roster.findContact(number).peerName,
                -3
            )
            systemMessage.read = 1
            systemMessage.timeCreation = System.currentTimeMillis()
            systemMessage.save()
            conversation.addMessage(systemMessage)
            return conversation
        }
        addSystemMessage(conversation)
        return conversation
    }

    /**
     * clearConversation later finds this row by its type -6 and keeps it.
     */
    fun addSystemMessage(conversation: Conversation) {
        val systemMessage: Message = Message.createWithBodyAndType(conversation, "", -6)
        systemMessage.read = 1
        systemMessage.timeCreation = System.currentTimeMillis()
        systemMessage.update()
        conversation.addMessage(systemMessage)
    }

    @JvmName("sendAckPacket")
    fun sendToContact(payload: ByteArray, message: Message, contact: Contact) {
        if (contact.isChatError) {
            Timber.d("contact %s in error state", contact.qtPin)
            return
        }
        Timber.d("Send message id: %s", message.uuid)
        val pt = PacketToken(3, message.conversationUuid, message.uuid, 3000)
        QTConnectApp.instance.settingsStore.onSendPacket(payload, contact, pt)
    }

    @JvmName("onIncomingMessage")
    fun sendReceivedConfirmation(conversation: Conversation, message: Message) {
        Timber.d("Sending received conformation for %s", message.uuid)
        var contact: Contact? = conversation.loadContact()
        if (contact == null) contact = Account.instance.roster.findContact(conversation.phoneNo)
        if (isPrimaryContact(contact)) {
            val staticKey: EncryptionKey? = getOrCreateEncryptionKey(contact!!)
            val encKeyPrimary: EncryptionKey? = messageRepository.getSecondaryEncryptionKey(contact.qtPin)
            val extendedV: Int = if (featureMask.matchesFeatures(contact.getExtendedAddressBytes(), 11)) 12 else 11
            sendToContact(
                messageEncryptor.encryptStatusMessage(message, encKeyPrimary, staticKey, 1, extendedV),
                message,
                conversation.loadContact()!!
            )
        } else if (contact != null && featureMask.supports(contact.getExtendedAddressBytes(), 5)) {
            val ackContact: Contact = conversation.loadContact()!!
            val ackBuilder = messageEncryptor.createAckPacket(message.uuid, ackContact)
            ackBuilder.prefix[0] = 0.toByte()
            ackBuilder.timestamp1 = message.timeDeliveredOrReceived
            // The signature covers the ack as built so far, before body is set.
            val signingInput: ByteArray = ackBuilder.toSignableBytes()
            ackBuilder.body = Encryption.signAndSealPacket(
                signingInput,
                Account.instance.currentKeyVersion,
                ackContact.amigoSigningSeed!!,
                Account.instance.signingSeed,
                ackContact.commonKey!!
            )
            sendPacket(ackBuilder.toBytes(), conversation.loadContact()!!)
        } else {
            val flags = Message2.MessageHeader()
            flags.setFlag(0)
            sendPacket(
                messageEncryptor.buildAckPayload(flags, message, message.timeDeliveredOrReceived).toBytes(),
                conversation.loadContact()!!
            )
        }
    }

    /**
     * Uses the same three forms as sendReceivedConfirmation, marked as a read receipt: status 3
     * instead of 1; prefix byte 2 instead of 0, with the read time added; or header flags 0 and 1
     * with timeRead instead of the delivery time.
     */
    fun sendReadConfirmation(conversation: Conversation, message: Message) {
        Timber.d("Sending read confirmation for %s", message.uuid)
        var contact: Contact? = conversation.loadContact()
        if (contact == null) contact = Account.instance.roster.findContact(conversation.phoneNo)
        if (isPrimaryContact(contact)) {
            val staticEncKey: EncryptionKey? = getOrCreateEncryptionKey(contact!!)
            val encKeyPrimary: EncryptionKey? = messageRepository.getSecondaryEncryptionKey(contact.qtPin)
            val extendedV: Int = if (featureMask.matchesFeatures(contact.getExtendedAddressBytes(), 11)) 12 else 11
            sendToContact(
                messageEncryptor.encryptStatusMessage(message, encKeyPrimary, staticEncKey, 3, extendedV),
                message,
                conversation.loadContact()!!
            )
        } else if (contact != null && featureMask.supports(contact.getExtendedAddressBytes(), 5)) {
            val ackContact: Contact = conversation.loadContact()!!
            val ackBuilder = messageEncryptor.createAckPacket(message.uuid, ackContact)
            ackBuilder.prefix[0] = 2.toByte()
            ackBuilder.timestamp1 = message.timeDeliveredOrReceived
            ackBuilder.timestamp2 = message.timeRead
            val signingInput: ByteArray = ackBuilder.toSignableBytes()
            ackBuilder.body = Encryption.signAndSealPacket(
                signingInput,
                Account.instance.currentKeyVersion,
                ackContact.amigoSigningSeed!!,
                Account.instance.signingSeed,
                ackContact.commonKey!!
            )
            sendPacket(ackBuilder.toBytes(), conversation.loadContact()!!)
        } else {
            val flags = Message2.MessageHeader()
            flags.setFlag(0)
            flags.setFlag(1)
            sendPacket(
                messageEncryptor.buildAckPayload(flags, message, message.timeRead).toBytes(),
                conversation.loadContact()!!
            )
        }
    }

    /**
     * Answers a retraction. Primary contacts get status 6 at version 11 with no keys, amigo
     * contacts get an encrypted status packet of type 2, and others get a plain ack with header
     * flag 2 and the message's creation time.
     */
    fun sendDeleteReceipt(conversation: Conversation, message: Message) {
        if (isPrimaryContact(conversation.loadContact())) {
            featureMask.matchesFeatures(conversation.loadContact()!!.getExtendedAddressBytes(), 11)
            sendToContact(
                messageEncryptor.encryptStatusMessage(message, null, null, 6, 11),
                message,
                conversation.loadContact()!!
            )
        } else if (isAmigoContact(conversation.loadContact())) {
            sendPacket(createEncryptedStatusPacket(message, "2"), conversation.loadContact()!!)
        } else {
            val flags = Message2.MessageHeader()
            flags.setFlag(2)
            sendPacket(
                messageEncryptor.buildAckPayload(flags, message, message.timeCreation).toBytes(),
                conversation.loadContact()!!
            )
        }
    }

    /**
     * Friend-level packets go out with a type 4 token keyed by qtPin, and the contact waits in
     * pendingFriendContacts until onEvent sees event 230 for it. When the map already holds the
     * qtPin, the Contact object stored first is kept. With isPing set, the same bytes go out with
     * the first byte changed to 5.
     */
    fun sendFriendPacket(payload: ByteArray, contact: Contact, isPing: Boolean) {
        Timber.d("sendPacketFriendPacket: %s", contact.getFullQtPin())
        val pt = PacketToken(4, contact.qtPin, "", 3000)

        if (!pendingFriendContacts.containsKey(contact.qtPin)) {
            // Only add to map if not added already
            pendingFriendContacts.putIfAbsent(contact.qtPin, contact)
        }
        if (isPing) {
            // Copy so that the caller's array is left untouched
            val cpyBytes: ByteArray = payload.copyOf(payload.size)
            cpyBytes[0] = 5
            QTConnectApp.instance.settingsStore.onSendPacket(cpyBytes, contact, pt)
        } else {
            QTConnectApp.instance.settingsStore.onSendPacket(payload, contact, pt)
        }
    }

    /**
     * Goes through onContactCertPacket with no PacketToken, so nothing here ties these sends to
     * onEvent. A contact in chat-error state is skipped.
     */
    fun sendPacket(payload: ByteArray, contact: Contact) {
        if (contact.isChatError) {
            Timber.d("contact %s in error state", contact.qtPin)
            return
        }
        QTConnectApp.instance.settingsStore.onContactCertPacket(payload, contact)
    }

    /**
     * Applies a status reported by the peer. The stored status changes only while it is below 9,
     * so a message already at 9 stays there when a late 8 arrives, though a positive timestamp
     * still sets its delivery time. Status 9 or 0 marks the message read, and 9 with a positive
     * timestamp also sets timeRead. For 8 and 9 the message leaves the send queue, and if it was
     * in the queue the next head is tried; errors from that step are swallowed.
     */
    fun updateMessageStatus(conversation: Conversation, sessionId: String, timeStamp: Long, status: Int) {
        val message: Message? = conversation.findFirstMessageByUuid(sessionId)
        if (message != null) {
            if (message.getStatus() < 9) message.setStatus(status)
            if (status == 9 || status == 0) {
                message.read = 1
                if (status == 9 && timeStamp > 0L) {
                    message.timeRead = timeStamp
                }
            }
            if (status == 8 && timeStamp > 0L) {
                message.timeDeliveredOrReceived = timeStamp
            }
            message.update()
            QTConnectService.instance.notificationHelper.onMessageReceived(message)
            notifyMessageChanged(message)
            val queue: ConcurrentLinkedQueue<Message> = getQueue(conversation)
            if (status == 8 || status == 9) {
                try {
                    if (queue.remove(message)) processQueueHead(conversation, "markMessage")
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Walks a sorted copy of the messages. Each unread one is stamped read now, saved and
     * reported: one-to-one messages with status 2 get sendReadConfirmation when a contact exists,
     * and group messages go to groupService!!.sendDisplayConformation. The unread count is then
     * zeroed and saved. Notifications are cleared only when at least one message changed, and the
     * chats list is refreshed only when syncService is set.
     */
    fun markConversationRead(conversation: Conversation, syncService: Boolean) {
        var changed = false
        for (m: Message in ArrayList<Message>().also { conversation.collectSortedMessages(it) }) {
            if (m.read == 0) {
                m.read = 1
                m.timeRead = System.currentTimeMillis()
                m.update()
                if (conversation.mode == 0) {
                    if (m.getStatus() == 2 && conversation.loadContact() != null) {
                        sendReadConfirmation(conversation, m)
                    }
                } else {
                    groupService!!.sendDisplayConformation(m)
                }
                changed = true
            }
        }
        conversation.unreadCount = 0
        conversation.update()
        if (changed) {
            val service: QTConnectService? = QTConnectService.instance
            if (service != null) {
                service.notificationHelper.removeConversation(conversation)
            }
        }
        if (syncService) {
            refreshChats()
        }
    }

    @JvmName("loadMessages")
    fun markMessagesAsRead(conversation: Conversation?, syncService: Boolean) {
        if (conversation == null) return
        QTConnectService.instance.notificationHelper.removeConversation(conversation)
        Thread({ markConversationRead(conversation, syncService) }, "markMessagesAsReadInDB").start()
    }

    /**
     * Sorts a copy with compareConversations, which also collects one-to-one conversations holding
     * at most one message into toStart; those are then dropped from the result. Collections.sort
     * makes no comparison for a single element, so that case is checked by hand: a lone
     * conversation of that kind yields an empty list. An exception leaves the list in whatever
     * order it had reached.
     */
    fun getSortedConversations(): List<Conversation> {
        val toStart: MutableList<Conversation> = ArrayList()
        val sorted: MutableList<Conversation> = ArrayList(conversations)
        try {
            Collections.sort(sorted) { l: Conversation, r: Conversation ->
                compareConversations(toStart, l, r)
            }
            if (sorted.size == 1 && sorted[0].mode == 0 && sorted[0].messages.size <= 1) {
                sorted.removeAt(0)
                return sorted
            }
            for (move: Conversation in toStart) {
                sorted.remove(move)
            }
        } catch (e: Exception) {
            Timber.e(e.toString())
        }
        return sorted
    }

    /**
     * Returns a mixed list: the header string Recent Chats followed by Conversation objects, then
     * Other Contacts followed by Contact objects; each header appears only when its section has
     * entries. phoneNo is recorded before a conversation is filtered out, so a contact with any
     * conversation never appears under Other Contacts. One-to-one conversations are removed when
     * they have no contact, or the contact is pushable or not in the roster. Groups are removed
     * when they have no active group detail. The cast holds because getSortedConversations returns
     * an ArrayList.
     */
    fun getShareableList(): ArrayList<Any> {
        val objs: ArrayList<Any> = ArrayList()
        val recentConversations: MutableList<Conversation> = getSortedConversations() as MutableList<Conversation>
        val recentNumbers: MutableList<String> = ArrayList()
        val iterator = recentConversations.iterator()
        while (iterator.hasNext()) {
            val con: Conversation = iterator.next()
            recentNumbers.add(con.phoneNo)
            val mode: Int = con.mode
            if (mode == 0) {
                if (con.loadContact() == null) iterator.remove()
                else if (con.loadContact()!!.isPushable) iterator.remove()
                else if (!con.loadContact()!!.isInRoster) iterator.remove()
            } else if (mode == 1) {
                if (con.getGroupDetail() == null) iterator.remove()
                else if (!con.getGroupDetail()!!.isActive()) iterator.remove()
            }
        }
        // Contacts without a recent chat
        val otherContacts: List<Contact> = SQLite.select()
            .from(Contact::class.java)
            .where(Contact_Table.status.`is`(5))
            .and(Contact_Table.qt_pin.notIn(recentNumbers))
            .queryList()
        if (recentConversations.size > 0) {
            objs.add("Recent Chats")
            objs.addAll(recentConversations)
        }
        if (otherContacts.size > 0) {
            objs.add("Other Contacts")
            objs.addAll(otherContacts)
        }
        return objs
    }

    /**
     * Our own qtPin reads as You, an empty one as an empty string, and a pin with no live contact
     * as the pin itself. getMemberNames and getLeftMemberName give the same results.
     */
    fun resolveDisplayName(qtPin: String): String? {
        if (qtPin == Account.instance.qtPin) return "You"
        if (qtPin.isEmpty()) return ""
        val contact: Contact? = Account.instance.roster.findContact(qtPin)
        return if (contact == null || contact.isDeleted) qtPin else contact.displayName
    }

    /**
     * Same lookup with the verb attached: You're for ourselves, otherwise the name or pin followed
     * by is.
     */
    fun getAdminName(qtPin: String): String {
        if (qtPin == Account.instance.qtPin) return "You're"
        if (qtPin.isEmpty()) return ""
        val contact: Contact? = Account.instance.roster.findContact(qtPin)
        return if (contact == null || contact.isDeleted) "$qtPin is" else contact.displayName + " is"
    }

    fun getMemberNames(qtPin: String): String? {
        if (qtPin == Account.instance.qtPin) return "You"
        if (qtPin.isEmpty()) return ""
        val contact: Contact? = Account.instance.roster.findContact(qtPin)
        return if (contact == null || contact.isDeleted) qtPin else contact.displayName
    }

    fun getLeftMemberName(qtPin: String): String? {
        if (qtPin == Account.instance.qtPin) return "You"
        if (qtPin.isEmpty()) return ""
        val contact: Contact? = Account.instance.roster.findContact(qtPin)
        return if (contact == null || contact.isDeleted) qtPin else contact.displayName
    }

    /**
     * Unlike the other name helpers, this has no empty-pin check, so an empty qtPin goes to the
     * roster lookup.
     */
    fun resolveNameForPresence(qtPin: String): String {
        if (qtPin == Account.instance.qtPin) return "You're"
        val contact: Contact? = Account.instance.roster.findContact(qtPin)
        return if (contact == null || contact.isDeleted) "$qtPin is" else contact.displayName + " is"
    }

    /**
     * One pass over all roster contacts that repeats the pending friend-request step for each
     * contact whose handshake is unfinished. Non-pushable contacts are reset and skipped. A
     * contact is handled when it is due or isForced is set. Its next time is 8 seconds away at
     * count 0 and count times 3 seconds otherwise, and the count then grows by 3, giving gaps of
     * 8, 9, 18 and 27 seconds. The pass reposts itself for the earliest next time. It returns
     * false only when there is no handler or an exception was recorded.
     */
    fun processFriendRequestQueue(isDailyUpdate: Boolean): Boolean {
        try {
            Timber.d("friendRequestQueue isDailyUpdate: %s", isDailyUpdate)
            if (handler == null) {
                Timber.e("friendRequestQueue main handler is null")
                return false
            }
            val account: Account = Account.instance
            val contacts: List<Contact> = account.roster.getContacts()
            val now: Long = System.currentTimeMillis()
            var earliest: Long = 0
            for (contact: Contact in contacts) {
                if (!contact.isPushable) {
                    contact.isForced = false
                    contact.nextRetryAt = 0L
                    // A count of 8 means that once such a contact becomes pushable again, it is
                    // sent at once and then waits 24 seconds.
                    contact.retryCount = 8L
                    contact.update()
                    continue
                }
                // Contacts that are neither due nor forced are skipped before the earliest check,
                // so they do not set the next wake-up.
                if (contact.nextRetryAt > now && !contact.isForced) continue
                contact.nextRetryAt =
                    if (contact.retryCount == 0L) 8000L + now else contact.retryCount * 3L * 1000L + now
                contact.retryCount += 3L
                val forced: Boolean = contact.isForced
                contact.isForced = false
                contact.update()
                if (contact.status == 0) {
                    // While the request authorization has not expired the stored request is
                    // resent. Otherwise a new request is started.
                    if (contact.amigoRequestAuthCerf != null &&
                        ByteBuffer.wrap(contact.amigoRequestAuthCerf!!.checksum).long > System.currentTimeMillis()
                    ) {
                        // Reached when the first eight bytes of the checksum, read as a big-endian
                        // long, exceed the current epoch milliseconds. The kind 3 request goes out
                        // as a ping when it was never delivered, on a daily update, or when
                        // forced.
                        sendFriendPacket(
                            packetFactory.buildFriendRequestPacket(account, contact, account.getPaddedQtPin(), 3).toBytes(),
                            contact,
                            contact.deliveryStatus == 0 || isDailyUpdate || forced
                        )
                    } else {
                        // Otherwise the request is started again through the event handler with
                        // the contact's qtPin and name.
                        QTConnectService.instance.eventHandler.addContact(
                            contact.qtPin, contact.contactName, null, false
                        )
                    }
                } else if (contact.status == 6) {
                    // Status 6 resends a kind 2 request and status 3 resends the key-exchange
                    // status packet, both without the ping byte.
                    sendFriendPacket(
                        packetFactory.buildFriendRequestPacket(account, contact, account.getPaddedQtPin(), 2).toBytes(),
                        contact,
                        false
                    )
                } else if (contact.status == 3) {
                    sendFriendPacket(
                        packetFactory.buildStatusPacket(contact, 4, account, account.buildKeyExchangePacket()).toBytes(),
                        contact,
                        false
                    )
                }
                if (earliest == 0L || contact.nextRetryAt < earliest) {
                    earliest = contact.nextRetryAt
                }
            }
            if (earliest != 0L) {
                // The repost calls runDailyFriendRequests, which passes false, so isDailyUpdate is
                // true only when a caller passes it directly.
                handler!!.postDelayed({ runDailyFriendRequests() }, earliest - now)
            }
            // Logged only when the next pass lies in the future; with no due contact, earliest
            // stays 0 and nothing is logged.
            if (earliest - now > 0L) {
                Timber.d("Next Friend Request packet : %s ", formatTimestamp(earliest))
                AppUtils.logAsync(
                    "Next Friend Request packet : " + formatTimestamp(earliest) + " \n\n",
                    "job_service_logs.txt"
                )
            }
            return true
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return false
        }
    }

    fun runDailyFriendRequests() {
        processFriendRequestQueue(false)
    }

    /**
     * Sends every message to every target conversation as a new message. A file is rebuilt as a
     * new message of the contact's kind (versioned for primary contacts, with a global id for
     * amigo contacts, plain otherwise) or as a group message. It is given status 6 plus the
     * source's caption, type and name, and is handed to the worker as media from the source
     * message's file. Text goes through sendMessage for one-to-one chats and
     * groupService.sendReply for groups. One-to-one targets without a contact are skipped, and a
     * null body throws.
     */
    fun forwardMessages(conversations: ArrayList<Conversation>, messages: List<Message>) {
        for (conversation: Conversation in conversations) {
            for (message: Message in messages) {
                if (message.isFile) {
                    val newMessage: Message?
                    if (conversation.mode == 0) {
                        newMessage = if (conversation.loadContact() != null) {
                            if (isPrimaryContact(conversation.loadContact())) {
                                Message.createVersionedWithGeneratedUuid(conversation, conversation.loadContact()!!.outwardId)
                            } else if (isAmigoContact(conversation.loadContact())) {
                                Message.createWithGeneratedUuid(conversation, conversation.loadContact()!!.outwardId)
                            } else {
                                Message.createEmpty(conversation)
                            }
                        } else {
                            null
                        }
                    } else {
                        newMessage = getGroupService()!!.createMessage(conversation)
                    }
                    if (newMessage != null) {
                        newMessage.caption = message.caption
                        newMessage.setStatus(6)
                        newMessage.fileType = message.fileType
                        newMessage.fileName = message.fileName
                        val uri: Uri = Uri.fromFile(a0.G1(message))
                        QTConnectService.getInstance().workerThread.sendMedia(newMessage, uri, null)
                    }
                    continue
                }
                if (conversation.mode == 0) {
                    if (conversation.loadContact() != null) {
                        val newMessage: Message = if (isPrimaryContact(conversation.loadContact())) {
                            Message.createVersionedText(
                                conversation, message.body!!, conversation.loadContact()!!.outwardId, null
                            )
                        } else if (isAmigoContact(conversation.loadContact())) {
                            Message.createTextWithGlobalId(
                                conversation, message.body!!, conversation.loadContact()!!.outwardId, null
                            )
                        } else {
                            Message.createText(conversation, message.body!!)
                        }
                        sendMessage(newMessage)
                    }
                    continue
                }
                getGroupService()!!.sendReply(conversation, message.body!!, "", "", null)
            }
        }
    }

    /**
     * Targets are conversation uuids, and findConversationByUuid!! throws for an unknown one. Each
     * attachment becomes a new message of the conversation's kind. The message is written with
     * update() before and after the attachment's fields are copied in and status 6 is set. It is
     * then added to the conversation and handed to the worker, and the chats list is refreshed
     * after every item.
     */
    fun importMediaItems(conversations: ArrayList<String>, attachables: List<MediaFile>) {
        for (number: String in conversations) {
            for (attachable: MediaFile in attachables) {
                val conversation: Conversation = findConversationByUuid(number)!!
                val message: Message
                if (conversation.mode == 0) {
                    message = if (isPrimaryContact(conversation.loadContact())) {
                        Message.createVersionedWithGeneratedUuid(conversation, conversation.loadContact()!!.outwardId)
                    } else if (isAmigoContact(conversation.loadContact())) {
                        Message.createWithGeneratedUuid(conversation, conversation.loadContact()!!.outwardId)
                    } else {
                        Message.createEmpty(conversation)
                    }
                } else {
                    message = getGroupService()!!.createMessage(conversation)
                }
                message.update()
                if (attachable is RemoteMediaFile) {
                    val size: String? = attachable.u
                    if (size != null && size.isNotEmpty()) message.fileSize = size.toLong()
                }
                message.setStatus(6)
                val caption = attachable.t
                if (caption != null) message.caption = caption
                message.fileName = attachable.q
                message.fileUri = attachable.v
                message.fileType = attachable.o
                message.relativeFilePath = attachable.r
                message.update()
                conversation.addMessage(message)
                refreshChats()
                QTConnectService.getInstance().workerThread.send(message, null)
            }
        }
    }

    /**
     * Empties a conversation but keeps its system message. The in-memory list is cleared under its
     * own lock, and files of the messages returned by getUnsentMessages are deleted on a
     * background thread. Every other row, plus the receipts of a group, is deleted, and the send
     * queue is emptied.
     */
    fun clearConversation(conversation: Conversation) {
        conversation.cancelTransfers()
        synchronized(conversation.messages) { conversation.messages.clear() }
        val messages: List<Message> = messageRepository.getUnsentMessages(conversation)
        if (messages.size > 0) {
            Thread { deleteFilesFor(messages) }.start()
        }
        val uuid: String = conversation.uuid
        val mode: Int = conversation.mode
        // Keep the conversation's system message and move it to now
        val systemMessage: Message = SQLite.select()
            .distinct()
            .from(Message::class.java)
            .where(Message_Table.type.eq(if (mode == 0) -3 else -6))
            .and(Message_Table.conversation_uuid.`is`(uuid))
            .limit(1)
            .querySingle()!!
        // Only a one-to-one row is re-stamped; a group's system message keeps its time. The
        // querySingle above returns null when no system message row exists, and its !! then
        // throws.
        systemMessage.timeCreation =
            if (mode == 0) System.currentTimeMillis() else systemMessage.timeCreation
        systemMessage.update()
        SQLite.delete(Message::class.java)
            .where(Message_Table.conversation_uuid.`is`(conversation.uuid))
            .and(Message_Table.type.notEq(-3))
            .and(Message_Table.type.notEq(-6))
            .execute()
        if (conversation.mode == 1) {
            SQLite.delete()
                .from(GroupReceipt::class.java)
                .where(GroupReceipt_Table.conversation_uuid.eq(conversation.uuid))
                .execute()
        }
        getQueue(conversation).clear()
        // A count of 1 reloads the single row left, so the conversation does not end up with an
        // empty message list.
        conversation.prependMessages(messageRepository.getLatestMessages(conversation, 1))
        refreshChats()
        QTConnectService.instance.notificationHelper.removeConversation(conversation)
    }

    /**
     * For each conversation, notifications are removed, transfers are cancelled, unsent files are
     * deleted on a background thread, the queue is cleared and the conversation row is deleted
     * asynchronously. The conversation leaves the in-memory list at once, and the chats list is
     * refreshed once at the end. Message rows are not deleted here.
     */
    fun deleteConversations(conversationList: List<Conversation>) {
        for (conversation: Conversation in conversationList) {
            QTConnectService.instance.notificationHelper.removeConversation(conversation)
            conversation.cancelTransfers()
            val messages: List<Message> = messageRepository.getUnsentMessages(conversation)
            if (messages.size > 0) {
                Thread { deleteFilesFor(messages) }.start()
            }
            getQueue(conversation).clear()
            SQLite.delete(Conversation::class.java)
                .where(Conversation_Table.uuid.`is`(conversation.uuid))
                .async()
                .execute()
            conversations.remove(conversation)
        }
        refreshChats()
    }

    /**
     * Group messages leave the group service's queue and others leave this service's queue before
     * removeMessageAndFile runs. Each message's notifications are removed, and the chats list is
     * refreshed once at the end.
     */
    fun deleteMessages(messages: List<Message>) {
        for (message: Message in messages) {
            if (message.getConversation()!!.mode == 1) {
                groupService!!.getQueue(message.getConversation()!!).remove(message)
            } else {
                removeFromQueue(message)
            }
            removeMessageAndFile(message)
            QTConnectService.instance.notificationHelper.removeConversation(message.getConversation())
        }
        refreshChats()
    }

    /**
     * Asks the peer to delete each message on its side. For primary contacts the message itself
     * becomes the request: any file and quote are dropped, it turns into type -14 with placeholder
     * text and status 6, and it goes through sendMessage, so it uses the normal queue and retry
     * path. Amigo contacts get an encrypted status packet of type r, and others get a plain ack
     * with header flag 1 and the creation time. For those two kinds the local row stays as it is.
     */
    fun deleteMessageList(messages: List<Message>) {
        var i = 0
        while (i < messages.size) {
            val message: Message = messages[i]
            if (isPrimaryContact(message.getConversation()!!.loadContact())) {
                if (message.isFile) {
                    deleteLocalFile(message)
                }
                val quotedMessage = message.quotedMessage
                if (quotedMessage != null) {
                    quotedMessage.delete()
                    message.quotedMessage = null
                }
                message.type = -14
                message.body = "Waiting for message get deleted"
                message.setStatus(6)
                message.mBodyToDisplay = "Waiting for message get deleted"
                sendMessage(message)
            } else if (isAmigoContact(message.getConversation()!!.loadContact())) {
                sendPacket(createEncryptedStatusPacket(message, "r"), message.getConversation()!!.loadContact()!!)
            } else {
                val flags = Message2.MessageHeader()
                flags.setFlag(1)
                sendPacket(
                    messageEncryptor.buildAckPayload(flags, message, message.timeCreation).toBytes(),
                    message.getConversation()!!.loadContact()!!
                )
            }
            i++
        }
    }

    /**
     * Returns true without deleting anything when the path does not contain the app's package
     * name. Otherwise the result is true only when the file existed and was deleted, so a missing
     * file gives false, and retractMessage then stops before removing the row.
     */
    fun deleteLocalFile(message: Message): Boolean {
        val file: File = a0.G1(message)
        file.absolutePath
        // Only files inside the app's own storage are deleted
        return !file.absolutePath.contains("com.gartanex.qtconnect") || (file.exists() && file.delete())
    }

    fun deleteFilesFor(messages: List<Message>) {
        for (m: Message in messages) {
            if (m.isFile) {
                deleteLocalFile(m)
            }
        }
    }

    /**
     * Loads up to 100 messages older than the first message in memory, bounded by the uuid of the
     * message with the given id; null is passed when that id is unknown. messages[0] throws on an
     * empty list. The listener receives the count and the list either way, with a count of zero
     * when nothing was found.
     */
    fun loadMessagesUntil(conversation: Conversation, messageId: Int, listener: MessagesCallback) {
        val messages: List<Message> = messageRepository.getMessagesPaged(conversation, conversation.messages[0].timeCreation, 100, messageRepository.getMessageById(messageId)?.uuid)
        if (messages.size > 0) {
            conversation.prependMessages(messages)
            listener.onLoaded(messages.size, messages)
        } else {
            listener.onLoaded(messages.size, messages)
        }
    }

    /**
     * If the target is not among the loaded messages, the rows around it are added to
     * searchMessageList. The call passes the id of the first loaded message and flags the first
     * search by an empty list. The listener receives the target in every case, or null when its id
     * is unknown.
     */
    fun loadSearchMessages(messageId: Int, conversation: Conversation, messageListener: MessageListener) {
        val message: Message? = messageRepository.getMessageById(messageId)
        if (conversation.messages.indexOf(message) == -1) {
            val conversationSize: Int = conversation.messages[0].id
            val messages: List<Message> = messageRepository.getMessagesAround(
                conversation, messageId, conversationSize,
                conversation.searchMessageList.isEmpty()
            )
            if (messages.size > 0) {
                conversation.searchMessageList.addAll(messages)
                messageListener.onMessage(message)
            } else {
                messageListener.onMessage(message)
            }
        } else {
            messageListener.onMessage(message)
        }
    }

    fun loadMessagesBefore(
        conversation: Conversation,
        oldestLoadedTime: Long,
        searching: Boolean,
        listener: MessagesCallback
    ) {
        // Fetches pages of 100 older messages. While searching they go to searchMessageList
        // instead of the message list. Rows already in memory are left out: the first row in
        // memory, whose time is the cursor, can be stamped later than a row from the other device.
        val messages: List<Message> = messageRepository.getOlderMessages(conversation, oldestLoadedTime, 100)
            .filter { it !in conversation.getMessageList() && it !in conversation.searchMessageList }
        if (messages.size > 0) {
            if (searching) {
                conversation.searchMessageList.addAll(0, messages)
            } else {
                conversation.prependMessages(messages)
            }
            listener.onLoaded(messages.size, messages)
        } else {
            listener.onLoaded(messages.size, messages)
        }
    }

    /**
     * For each contact, every group it takes part in is found by the participant's
     * groupIdentityKey (!! throws when it is null), and that group's recent messages are reloaded
     * and requeued.
     */
    fun reloadGroupConversations(contacts: List<Contact>) {
        for (contact: Contact in contacts) {
            for (participant in messageRepository.getParticipantsByPin(contact.qtPin)) {
                val conversation: Conversation? = findConversation(participant.groupIdentityKey!!)
                if (conversation != null) {
                    loadRecentMessages(conversation)
                }
            }
        }
    }

    /**
     * Loads the newest messages into memory and then queues the unsent ones among them, so only
     * loaded messages can be requeued here.
     */
    fun loadRecentMessages(conversation: Conversation) {
        val uuid: String = conversation.uuid
        // At least all unread messages, never fewer than 40
        val unreadCount: Long = SQLite.selectCountOf()
            .from(Message::class.java)
            .where(Message_Table.is_read.`is`(0))
            .and(Message_Table.conversation_uuid.eq(uuid))
            .count()
        // For example, 55 unread messages load 55, and 3 unread load 40.
        val max: Int = Math.max(unreadCount.toInt(), 40)
        conversation.prependMessages(messageRepository.getLatestMessages(conversation, max))
        queuePendingMessages(conversation)
    }

    /**
     * Queues unsent loaded messages in list order. One-to-one conversations take status 6 or 5
     * with a retryCount of 15 or less into this service's queue; groups take status 6 into
     * groupService's queue. hasPendingMessages ends up true only when something was queued.
     */
    fun queuePendingMessages(conversation: Conversation) {
        val mode: Int = conversation.mode
        var queued = false
        if (mode == 0) {
            val queue: ConcurrentLinkedQueue<Message> = getQueue(conversation)
            for (message: Message in conversation.messages) {
                val status: Int = message.getStatus()
                if ((status != 6 && status != 5) || message.retryCount > 15) {
                    continue
                }
                queue.offer(message)
                // An upload cut off mid-way (transfer status 1) is set to status 6 and transfer
                // status 2, so processQueueHead starts a new upload instead of treating the old
                // one as still running.
                if (message.fileTransferStatus == 1) {
                    message.setStatus(6)
                    message.fileTransferStatus = 2
                }
                queued = true
            }
        } else if (mode == 1) {
            val queue: ConcurrentLinkedQueue<Message> = groupService!!.getQueue(conversation)
            for (message: Message in conversation.messages) {
                if (message.getStatus() == 6 && message.retryCount <= 15) {
                    queue.offer(message)
                    if (message.fileTransferStatus == 1) {
                        message.setStatus(6)
                        message.fileTransferStatus = 2
                    }
                    queued = true
                }
            }
        }
        conversation.hasPendingMessages = queued
    }

    /**
     * Sends 500 numbered texts, 0 to 499, and reports the elapsed time in whole seconds (2700 ms
     * gives 2). Any exception, including an unknown conversation key, calls onReset.
     */
    fun sendTestMessages(conversationKey: String, listener: TimeListener) {
        try {
            val conversation: Conversation? = findConversation(conversationKey)
            val start: Long = System.currentTimeMillis()
            for (i in 0 until 500) {
                sendMessage(Message.createText(conversation!!, "" + i))
            }
            listener.onTimeChanged((System.currentTimeMillis() - start) / 1000L)
        } catch (e: Exception) {
            Timber.e(e)
            listener.onReset()
        }
    }

    @Synchronized
    fun deleteContacts(contacts: List<Contact>) {
        for (c: Contact in contacts) {
            deleteConversationFor(c)
            try {
                val account: Account = Account.instance
                sendFriendPacket(
                    packetFactory.buildStatusPacket(c, 5, account, account.buildKeyExchangePacket()).toBytes(),
                    c,
                    false
                )
                c.status = -1
                c.contactName = ""
                if (!c.update()) throw Exception()
            } catch (e: Exception) {
                Timber.e(e.toString())
                Toast.makeText(QTConnectApp.instance, "Error in contact delete", Toast.LENGTH_SHORT).show()
            }
        }
        refreshContacts()
    }

    /**
     * Leaves the conversation and its rows in place; it only clears notifications, the send queue
     * and any pending key-chain pull for the contact.
     */
    fun deleteConversationFor(c: Contact) {
        val conversation: Conversation? = findConversation(c.qtPin)
        if (conversation != null) {
            QTConnectService.instance.notificationHelper.removeConversation(conversation)
            QTConnectService.instance.notificationHelper.clear()
            getQueue(conversation).clear()
        }
        pendingKeyChainPulls.remove(c.qtPin)
    }

    /**
     * Builds the amigo form of a status packet. The state records the message's creation time, its
     * id, the type under T and the uuid under R. The encoded state is encrypted by
     * Encryption.encryptWithRandomNonce with the conversation's public and private key, then
     * prefixed and sealed as described below.
     */
    private fun createEncryptedStatusPacket(message: Message, type: String): ByteArray {
        val conversation: Conversation = message.getConversation()!!
        val encPKTBuilder = EncryptedPacket()
        encPKTBuilder.state.timestamp = message.timeCreation
        encPKTBuilder.state.sequence = message.id
        encPKTBuilder.state.entries["T"] = type.toByteArray(StandardCharsets.UTF_8)
        encPKTBuilder.state.entries["R"] = message.uuid.toByteArray(StandardCharsets.UTF_8)

        val prePayload: ByteArray = encPKTBuilder.state.toBytes()
        val payload: ByteArray = ByteBuffer.allocate(prePayload.size).put(prePayload).array()

        val encPayload: ByteArray = Encryption.encryptWithRandomNonce(payload, conversation.publicKey, conversation.privateKey)

        // The 16 extra bytes hold two longs, the send time and the contact's outwardId, ahead of
        // the box-encrypted block. A 100-byte box gives a 116-byte buffer, which is then
        // sealed to the contact's commonKey.
        val finalPayload: ByteArray = ByteBuffer.allocate(encPayload.size + 16)
            .putLong(System.currentTimeMillis())
            .putLong(conversation.loadContact()!!.outwardId)
            .put(encPayload).array()
        encPKTBuilder.payload = Encryption.sealForRecipient(finalPayload, conversation.loadContact()!!.commonKey!!)
        return encPKTBuilder.toBytes()
    }

    fun loadEnterpriseConfig() {
        enterpriseConfig = SQLite.select()
            .from(EnterpriseConfiguration::class.java)
            .querySingle()
    }

    /**
     * Writes 1 to keyValidity in the database (asynchronously) and in memory, for one conversation
     * or, with null, for all of them. processQueueHead checks this field through isPast before
     * sending any message that is not version 3.
     */
    fun resetKeyValidity(conversation: Conversation?) {
        val keyValidity: Long = 1L
        if (conversation == null) {
            SQLite.update(Conversation::class.java)
                .set(Conversation_Table.key_validity.eq(keyValidity))
                .async()
                .execute()
        } else {
            SQLite.update(Conversation::class.java)
                .set(Conversation_Table.key_validity.eq(keyValidity))
                .where(Conversation_Table.uuid.eq(conversation.uuid))
                .async()
                .execute()
        }
        if (conversation == null) {
            for (c: Conversation in conversations) {
                c.keyValidity = 1L
            }
        } else {
            conversation.keyValidity = 1L
        }
    }

    /**
     * Requeues every message at status 10, newest first in the order the descending creation-time
     * query returns, after messageRepository.prepareMessages has run over them; the status is
     * checked again after that step. Sending starts only if something was queued.
     */
    fun putSendAgainInQueue(conversation: Conversation) {
        val queue: ConcurrentLinkedQueue<Message> = getQueue(conversation)
        var queued = false
        val messages: List<Message> = SQLite.select()
            .distinct()
            .from(Message::class.java)
            .where(Message_Table.conversation_uuid.eq(conversation.uuid))
            .and(Message_Table.status.eq(10))
            .orderBy(Message_Table.time_creation, false)
            .queryList()
        messageRepository.prepareMessages(conversation, messages)
        for (message: Message in messages) {
            if (message.getStatus() == 10) {
                queue.offer(message)
                queued = true
            }
        }
        conversation.hasPendingMessages = queued
        if (queued) {
            processQueueHead(conversation, "putSendAgainInQueue")
        }
    }

    /**
     * Rebuilds the list from the database. The inner join keeps only conversations with at least
     * one message, ordered by their newest message's time. Each conversation then loads its recent
     * messages and requeues unsent ones. The type -15 delete has no conversation filter, so it
     * removes every such message and runs once per conversation.
     */
    fun loadConversations() {
        conversations.clear()
        val list: MutableList<Conversation> = conversations
        list.addAll(
            StringQuery(
                Conversation::class.java,
                "select conversations.* from conversations INNER JOIN messages on conversations.uuid = messages.conversation_uuid group by conversations.uuid order by max(messages.time_creation) DESC"
            ).queryList()
        )
        for (conversation: Conversation in conversations) {
            SQLite.delete(Message::class.java)
                .where(Message_Table.type.eq(-15))
                .execute()
            loadRecentMessages(conversation)
        }
    }

    /**
     * Returns the contact's latest key while its status is 0. Otherwise it generates a new
     * Curve25519 box key pair with libsodium and saves it with keyType 0: key id 1 when no key
     * exists, or the old id plus one when the latest key has a non-zero status. Errors return
     * null, which callers pass on as the static key.
     */
    fun getOrCreateEncryptionKey(c: Contact): EncryptionKey? {
        try {
            var encryptionKey: EncryptionKey? = messageRepository.getLatestEncryptionKey(c.qtPin)

            if (encryptionKey == null) {
                Encryption.randomBytes(32)
                val ourSecKey = ByteArray(32)
                val ourPubKey = ByteArray(32)
                SodiumJNI.sodium_init()
                SodiumJNI.crypto_box_curve25519xsalsa20poly1305_keypair(ourPubKey, ourSecKey)
                encryptionKey = EncryptionKey()
                encryptionKey.keyId = 1
                encryptionKey.qtPin = c.qtPin
                w.c.a.c.a()
                org.libsodium.jni.crypto.Util.checkLength(ourPubKey, 32)
                encryptionKey.publicKey = ourPubKey
                org.libsodium.jni.crypto.Util.checkLength(ourSecKey, 32)
                encryptionKey.privateKey = ourSecKey
                encryptionKey.keyType = 0
                encryptionKey.save()
            } else if (encryptionKey.status != 0) {
                val newEncryptionKey = EncryptionKey()
                Encryption.randomBytes(32)
                val ourSecKey = ByteArray(32)
                val ourPubKey = ByteArray(32)
                SodiumJNI.sodium_init()
                SodiumJNI.crypto_box_curve25519xsalsa20poly1305_keypair(ourPubKey, ourSecKey)
                newEncryptionKey.keyId = encryptionKey.keyId + 1
                newEncryptionKey.qtPin = c.qtPin
                w.c.a.c.a()
                org.libsodium.jni.crypto.Util.checkLength(ourPubKey, 32)
                newEncryptionKey.publicKey = ourPubKey
                org.libsodium.jni.crypto.Util.checkLength(ourSecKey, 32)
                newEncryptionKey.privateKey = ourSecKey
                newEncryptionKey.keyType = 0
                newEncryptionKey.save()
                encryptionKey = newEncryptionKey
            }
            return encryptionKey
        } catch (e: Exception) {
            Timber.e(e.toString())
            return null
        }
    }

    @Synchronized
    fun getQueue(conversation: Conversation): ConcurrentLinkedQueue<Message> {
        val uuid: String = conversation.uuid
        if (!queues.containsKey(uuid)) {
            queues[uuid] = ConcurrentLinkedQueue()
        }
        return queues[uuid]!!
    }

    /**
     * !! throws for a message without a conversation.
     */
    fun removeFromQueue(message: Message) {
        getQueue(message.getConversation()!!).remove(message)
    }

    /**
     * Passes true to the chats list; refreshChats passes false.
     */
    fun refreshMessages() {
        val listener: ServiceCallbacks? = chatListener
        if (listener != null) {
            listener.onConversationsChanged(true)
        }
    }

    /**
     * Passes false to the chats list and also calls onConnectionChanged(false) on the open chat.
     */
    fun refreshChats() {
        val listener: ServiceCallbacks? = chatListener
        if (listener != null) {
            listener.onConversationsChanged(false)
        }
        callback?.onConnectionChanged(false)
    }

    /** A chat state changed: the chats list and the open chat (its typing line) are drawn again. */
    fun refreshConversations() {
        refreshChats()
        refresher?.onPresenceUpdate()
    }

    fun clearChatListLoading() {
        val listener: ServiceCallbacks? = chatListener
        if (listener != null) {
            listener.onLoadingCleared()
        }
    }

    /**
     * Java callers see this method as isBlocked. It tests feature 9 of the contact's extended
     * address, and a null contact gives false.
     */
    @JvmName("isBlocked")
    fun isPrimaryContact(contact: Contact?): Boolean {
        if (contact == null) return false
        return featureMask.supports(contact.getExtendedAddressBytes(), 9)
    }

    /**
     * Java callers see this method as isAvailable. It tests feature 4, and a null contact gives
     * false.
     */
    @JvmName("isAvailable")
    fun isAmigoContact(contact: Contact?): Boolean {
        if (contact == null) return false
        return featureMask.supports(contact.getExtendedAddressBytes(), 4)
    }

    /**
     * An unknown quote id sends the message without a quote. attachQuote may block on a Glide
     * decode, which Glide refuses on the main thread.
     */
    fun sendWithQuote(id: String, message: Message) {
        val quoteMessage: Message? = getMessageRepository().getMessageByUuid(id)
        if (quoteMessage != null) {
            attachQuote(message, quoteMessage)
        }
        sendMessage(message)
    }

    /**
     * Same steps as sendWithQuote.
     */
    fun sendReply(id: String, message: Message) {
        val quoteMessage: Message? = getMessageRepository().getMessageByUuid(id)
        if (quoteMessage != null) {
            attachQuote(message, quoteMessage)
        }
        sendMessage(message)
    }

    /**
     * Tells the notification helper, then the chats list, then the open chat; listeners that are
     * not set are skipped.
     */
    fun notifyMessageChanged(message: Message) {
        QTConnectService.instance.notificationHelper.onMessageReceived(message)
        val listener: ServiceCallbacks? = chatListener
        if (listener != null) {
            listener.onMessageChanged(message)
        }
        callback?.onMessageReceived(message)
    }

    fun refreshContacts() {
        val listener: RefreshCallback? = refreshListener
        if (listener != null) {
            listener.onRefresh()
        }
    }

    /**
     * Adds the qtPin once and runs a pass right away on the calling thread.
     */
    fun enqueueKeyChainPull(contact: Contact) {
        if (!pendingKeyChainPulls.contains(contact.qtPin)) {
            pendingKeyChainPulls.add(contact.qtPin)
            processKeyChainPulls()
        }
    }

    /**
     * Puts the picture, base64-encoded, under avatar in the request JSON and posts it to
     * upload_dp.json. If the put fails, it is only logged and the JSON goes out without the
     * avatar. The result reaches listener through UploadCallback.
     */
    fun uploadProfilePicture(picture: ByteArray, listener: ValueListener<*>) {
        val data: JSONObject = a0.b1(Account.instance)
        try {
            data.put("avatar", AppUtils.encodeBase64(picture))
        } catch (e: Exception) {
            Timber.e(e)
        }
        val json: String = data.toString()
        val apiClient = QTConnectService.instance.apiClient
        apiClient.postJson(json, apiClient.buildHttpsUrl("upload_dp.json"), UploadCallback(this, listener))
    }

    /**
     * One pass over the queued qtPins. Pins with no roster contact are dropped. A contact is due
     * when its status is 5 or above, or it is deleted, and its retry time has passed. A due
     * contact with isKeyChainPull set and fewer than 2 tries requests its next key chain version;
     * any other due contact is reset and dropped. The pass reposts itself for the earliest retry
     * time it found.
     */
    fun processKeyChainPulls() {
        val now: Long = System.currentTimeMillis()
        val account: Account = Account.instance
        val iterator = pendingKeyChainPulls.iterator()
        var earliest: Long = 0
        while (iterator.hasNext()) {
            val contact: Contact? = account.roster.findContact(iterator.next().toString())
            if (contact == null) {
                iterator.remove()
                continue
            }
            if ((contact.status >= 5 || contact.isDeleted) && contact.nextKeyChainPullRetryAt <= now) {
                if (contact.isKeyChainPull && contact.keyChainRetryCount < 2L) {
                    val keyChainRetryCount: Long = contact.keyChainRetryCount
                    // The retry gap is 10 seconds times the count before it grows. Count 0 posts
                    // the next pass at once, count 1 waits 10 seconds, and at count 2 the contact
                    // is given up.
                    contact.nextKeyChainPullRetryAt = 10L * keyChainRetryCount * 1000L + now
                    contact.keyChainRetryCount = keyChainRetryCount + 1L
                    // Request the peer's next key chain version
                    val updater: KeyUpdater = keyUpdater
                    val qtPin: String = contact.qtPin
                    val nextPeerSignatureCert = contact.nextPeerSignatureCert!!
                    // The version requested is one past the big-endian int in the crc of the
                    // stored next peer signature certificate, so 7 gives 8. !! throws when no such
                    // certificate is stored.
                    val version: Int = ByteBuffer.wrap(nextPeerSignatureCert.crc).int + 1
                    val request: JSONObject = a0.b1(account)
                    try {
                        request.put("version", "" + version)
                        request.put("peer_qt_pin", qtPin)
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                    val json: ByteArray = request.toString().toByteArray()
                    val sealed: ByteArray = SecureChannel.encryptPayload(account, json)
                    val current: Account = Account.instance
                    // The auth header is base64 of sha256 over sha256(reLinkCode) followed by
                    // sha256(serverComponent), with authIdentitySign appended.
                    val linkHash: ByteArray = Encryption.sha256(
                        Encryption.concatArrays(
                            *arrayOf(Encryption.sha256(current.reLinkCode), Encryption.sha256(current.serverComponent))
                        )
                    )
                    val authIdentitySign: ByteArray = current.authIdentitySign!!
                    val authHeader: String = AppUtils.encodeBase64(Encryption.concatArrays(*arrayOf(linkHash, authIdentitySign)))
                    val apiClient = updater.apiClient
                    apiClient.postWithAuth(
                        "application/chlorium-box",
                        authHeader,
                        sealed,
                        apiClient.buildHttpsUrl("get_key_chain.json"),
                        KeyChainPullCallback(updater, contact)
                    )
                } else {
                    // The count is reset to 1, so a later enqueueKeyChainPull gets only one more
                    // try before the contact is dropped again.
                    contact.nextKeyChainPullRetryAt = 0L
                    contact.keyChainRetryCount = 1L
                    iterator.remove()
                }
            }
            if (earliest == 0L || contact.nextKeyChainPullRetryAt < earliest) {
                earliest = contact.nextKeyChainPullRetryAt
            }
        }
        if (earliest != 0L) {
            val handler: Handler? = this.handler
            handler?.postDelayed({ processKeyChainPulls() }, earliest - now)
        }
    }

    fun getMessageRepository(): MessageRepository {
        return messageRepository
    }

    @JvmName("enqueueWithPriority")
    fun setMessageStatus(message: Message, status: Int) {
        if (message.getStatus() < 9) message.setStatus(status)
        if (status == 9 || status == 0) {
            message.read = 1
        }
        message.save()
    }

    /**
     * Only finds a conversation; the Contact overload below creates one when it is missing.
     */
    fun getConversation(name: String): Conversation? = findConversation(name)

    fun getConversation(contact: Contact): Conversation = getOrCreateConversationFor(contact)

    fun findOrCreateConversation(contact: Contact): Conversation = getOrCreateConversationFor(contact)

    fun updateMessage(message: Message) = notifyMessageChanged(message)

    fun notifyMessageUpdated(message: Message) = notifyMessageChanged(message)

    fun notifyChatStateChanged() = refreshChats()

    /** The open conversation took a message: it is marked read without a further list refresh. */
    fun refreshConversation(conversation: Conversation, syncService: Boolean) = markConversationRead(conversation, syncService)

    fun notifyConversationChanged(conversation: Conversation) = refreshChats()

    fun notifyContactsChanged(prefetch: Boolean) = refreshContacts()

    fun getAddedMemberNames(body: String): String? = getMemberNames(body)

    /** A message that cannot be decrypted voids the session key, so a new key exchange follows. */
    fun handleDecryptionFailure(conversation: Conversation) = resetKeyValidity(conversation)

    /** A received message joins its conversation once and is shown. */
    fun updateConversation(conversation: Conversation, message: Message) {
        // The uuid check means a message received twice is added only once; the list is refreshed
        // either way.
        if (conversation.findFirstMessageByUuid(message.uuid) == null) {
            message.setConversation(conversation)
            conversation.addMessage(message)
        }
        refreshChats()
    }

    /** The peer's delete receipt: the retracted message goes here too. */
    fun incrementDeliveryCount(message: Message) = removeMessageAndFile(message)

    fun onMessageRetracted(conversation: Conversation, message: Message) = updateConversation(conversation, message)

    fun removeConversation(conversation: Conversation) = deleteConversations(listOf(conversation))

    /**
     * Saves every in-memory conversation one by one on the calling thread.
     */
    fun saveAll() {
        for (c: Conversation in conversations) c.save()
    }

    /** The contacts' requests go out in the next friend-request pass, which is run now. */
    fun sendContactRequests(contacts: List<Contact>) {
        // isForced lets each contact skip its wait in processFriendRequestQueue and sends a
        // still-valid stored request as a ping. The flag is cleared as each contact is handled.
        for (contact: Contact in contacts) {
            contact.isForced = true
            contact.update()
        }
        processFriendRequestQueue(false)
    }

    fun sendContactsBulk(contacts: List<Contact>) = sendContactRequests(contacts)

    fun updateContactList() = refreshContacts()

    fun onContactAccepted() = refreshChats()

    fun notifyListeners() {
        refreshChats()
        refreshContacts()
    }

    /** Startup, under lock: empty send queues, then the conversations (which queue their unsent messages), call logs and settings. */
    fun restoreQueues() = queues.clear()

    fun restoreConversations() = loadConversations()

    /**
     * Reloads the call logs and the enterprise configuration from the database.
     */
    fun restoreState() {
        loadCallLogs()
        loadEnterpriseConfig()
    }

    /** The network is back: the given conversation, or every one with messages pending, is tried again. */
    fun resendPending(conversation: Conversation?) {
        if (conversation != null) retryConversation(conversation) else retryStaleConversations()
    }

    /**
     * Gives every conversation's queue one send attempt of at most one message.
     */
    fun processQueue() {
        for (c: Conversation in conversations) processQueueHead(c, "processQueue")
    }

    /** Files are uploaded again, text goes back into the send queue. */
    fun retryMessage(message: Message, retryEvenIfFull: Boolean) {
        if (message.isFile) uploadFile(message, retryEvenIfFull) else sendMessage(message)
    }

    /**
     * Files are retried with retryEvenIfFull set.
     */
    fun resendMessages(messages: List<Message>) {
        for (m: Message in messages) retryMessage(m, true)
    }

    fun deleteMessage(message: Message, refresh: Boolean) {
        // Unlike removeMessageAndFile alone, this also takes the message out of this service's
        // queue; the refresh is optional.
        removeFromQueue(message)
        removeMessageAndFile(message)
        if (refresh) refreshChats()
    }

    /**
     * Saves the message with whatever status the caller set and shows the change.
     */
    fun persistFailure(message: Message) {
        message.save()
        notifyMessageChanged(message)
    }

    fun setRestoreInProgress(inProgress: Boolean) {
        Account.instance.isRestorePending = inProgress
    }

    /** The open chat's peer is told typing stopped. */
    fun sendPausedState() {
        // Nothing is sent without an open conversation or a contact. The signal goes as the
        // receipt packet built with argument 1.
        val conversation: Conversation = QTConnectService.instance.notificationHelper.currentConversation ?: return
        val contact: Contact = conversation.loadContact() ?: return
        conversation.mOutgoingChatState = ComposeState.PAUSED
        sendPacket(packetFactory.buildReceiptPacket(conversation, 1, null).toBytes(), contact)
    }

    fun getGroupService(): GroupService? {
        return groupService
    }

    /**
     * Adds the message to its conversation if it is not there yet, marking the conversation as
     * pending. It sets the outgoing chat state to paused, sets status 6 (only while the status is
     * below 9) and puts the message into the queue once. processQueueHead then sends the head,
     * which is this message only when nothing older is waiting. !! throws when the message has no
     * conversation.
     */
    fun sendMessage(message: Message) {
        val name: String? = Thread.currentThread().name

        val conversation: Conversation = message.getConversation()!!
        if (!conversation.messages.contains(message)) {
            conversation.addMessage(message)
            conversation.hasPendingMessages = true
        }
        if (conversation.mOutgoingChatState != ComposeState.PAUSED) {
            conversation.mOutgoingChatState = ComposeState.PAUSED
        }
        setMessageStatus(message, 6)
        val queue: ConcurrentLinkedQueue<Message> = getQueue(conversation)
        if (!queue.contains(message)) queue.offer(message)

        processQueueHead(conversation, "sendMessage")
        notifyMessageChanged(message)
    }

    /** The open chat: its conversation is drawn again. */
    interface QueueListener {
        fun refreshConversation()
    }

    /** The open chat hears of message changes and, as the chats list does, of their refresh (false: drawn again). */
    interface Callback {
        fun onMessageReceived(message: Message)
        fun onConnectionChanged(connected: Boolean)
    }

    interface Flusher {
        fun onStart()
        fun onResume()
    }

    /** The open chat hears of the contact's presence. */
    interface Refresher {
        fun onPresenceUpdate()
        fun onPresenceIdle()
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface CallLogListener {
        fun onCallLogsChanged()
    }

    fun interface StateListener {
        fun onStateChanged()
    }

    /**
     * An empty interface that only types groupRef.
     */
    interface Marker

    interface TaskCallback {
        fun onTaskDone()
    }

    /**
     * In every call made here, loaded equals messages.size.
     */
    interface MessagesCallback {
        fun onLoaded(loaded: Int, messages: List<Message>)
    }

    interface VoidCallback {
        fun onComplete()
    }

    /**
     * prefetch is true from refreshMessages and false from refreshChats.
     */
    interface ServiceCallbacks {
        fun onLoadingCleared()
        fun onMessageChanged(message: Message)
        fun onConversationsChanged(prefetch: Boolean)
    }

    interface RefreshCallback {
        fun onRefresh()
    }

    companion object {
        /**
         * Sorts newest first. As a side effect it adds one-to-one conversations holding at most
         * one message to al, once for each comparison they take part in; getSortedConversations
         * removes one occurrence per entry, which drops them all. For example, l sent at 100 and r
         * received at 90 gives -1, so l comes first. Two received chats delivered at 50 and 70 put
         * the one at 70 first. Equal creation times fall through to the delivery-time comparison.
         */
        @JvmStatic
        fun compareConversations(
            al: MutableList<Conversation>,
            l: Conversation,
            r: Conversation
        ): Int {
            // The identity check comes first, so comparing a conversation with itself neither
            // reads its messages nor adds it to al.
            if (l === r) return 0

            try {
                val lm: Message = l.lastDisplayableMessage
                val rm: Message = r.lastDisplayableMessage
                if (l.mode == 0 && l.messages.size <= 1) al.add(l)

                if (r.mode == 0 && r.messages.size <= 1) al.add(r)

                // If either last message is not a received one, order by creation time, newest
                // first. When both were received, order by delivery or receipt time. Ties
                // return 0 and exceptions return 1.
                if ((!lm.isReceived || !rm.isReceived) && lm.timeCreation > rm.timeCreation) return -1

                if ((!lm.isReceived || !rm.isReceived) && lm.timeCreation < rm.timeCreation) return 1

                return rm.timeDeliveredOrReceived.compareTo(lm.timeDeliveredOrReceived)
            } catch (e: Exception) {
                Timber.e(e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
                return 1
            }
        }
    }
}
