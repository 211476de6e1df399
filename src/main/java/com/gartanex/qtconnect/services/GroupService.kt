/*
 * Builds, queues and sends outgoing group chat messages and tracks their delivery. Callers such as
 * sendReply hand text to the executor, which builds the message, its uuid and its mention spans.
 * enqueueMessage then puts the message in a per-conversation queue keyed by conversation uuid and
 * posts processQueue to this HandlerThread's looper. processQueue encrypts only the head of a
 * queue and hands it to PacketDispatcher. The head stays queued until onEvent(event, token)
 * reports event 230 for its uuid, and processPendingMessagesAndGroupMetaData retries stalled
 * queues with growing delays.
 */
package com.gartanex.qtconnect.services

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import androidx.annotation.Keep
import app.network.ApiClient
import timber.log.Timber as Logger
import app.data.MessageRepository
import app.group.message.GroupMessageEncoder
import app.listener.group.GroupDetailListener
import app.listener.group.GroupFormatListener
import app.bitmask.FeatureMask
import app.group.packet.PacketToken
import app.service.GroupDeliveryRunnable
import app.service.GroupServiceStarter
import app.service.GroupMessageConfirmationTask
import app.service.NoOpRunnable
import app.service.PacketDispatcher
import app.service.checkForLostMessagesStatus
import app.eventbus.EventBus
import app.eventbus.daysBetween
import app.eventbus.AppUtils as Utils
import app.ui.widget.VideoThumbnailUtils
import app.upload.transfer.MediaTransfer
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.model.QuotedMessage
import com.gartanex.qtconnect.model.group.GroupDetail
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2
import com.gartanex.qtconnect.model.group.GroupParticipant
import com.gartanex.qtconnect.model.group.GroupParticipant_Table
import com.gartanex.qtconnect.model.group.GroupReceipt
import k.a0.a0
import e.l.a.a.f.f.u_2
import e.l.a.a.f.f.x_2
import e.l.a.a.f.f.y
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

// Group messages are sealed with a key of the current 4-day period (GroupMessageEncoder), so after
// that long offline the ones sent meanwhile can no longer be opened.
private const val LAST_ONLINE_THRESHOLD_DAYS = 4L

/**
 * Its looper serializes queue work: processQueue, retries and delivery follow-ups are posted to
 * handler. Message building and confirmation tasks run on executor.
 */
class GroupService(@JvmField val messageService: MessageService,
                   @JvmField val packetGenerator: GroupMessageEncoder,
                   webServiceApi: ApiClient,
                   @JvmField val packetService: PacketDispatcher,
                   featuresManager: FeatureMask) : HandlerThread("GroupService"),
    MessageService.Marker,
    EventBus.NoArgListener,
    GroupDetailListener {

    /**
     * Action codes read by GroupServiceDispatcher: 0 runs checkLastOnline and 1 runs
     * processPendingMessagesAndGroupMetaData.
     */
    private val GROUPSEND = 0
    private val GROUPDETAIL = 1
    /**
     * Cached pool for work kept off the looper: building text messages in sendMessageAsync and
     * running GroupMessageConfirmationTask from onGroupDetail.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * One FIFO per conversation uuid, whose head is the message currently being sent. The map is a
     * plain HashMap, so every access goes through synchronized(conversationQueues); the queues
     * themselves are concurrent and are used outside that lock.
     */
    private val conversationQueues = HashMap<String, ConcurrentLinkedQueue<Message>>()
    /**
     * Start of the 10-second window checked by onGroupDetail. It is set at construction, so group
     * detail callbacks in the first 10 seconds schedule nothing.
     */
    private var lastSendTime = System.currentTimeMillis()
    /**
     * Set only in onLooperPrepared. Until the thread has started, handler?.post calls drop their
     * work silently and processPendingMessagesAndGroupMetaData fails on handler!!.
     */
    private var handler: Handler? = null
    @JvmField val databaseHelper: MessageRepository = messageService.messageRepository
    @JvmField val fileTransferHelper: MediaTransfer = MediaTransfer(databaseHelper)
    /**
     * Used with lock and lastSendTime; while it is true, onGroupDetail schedules no further
     * GroupMessageConfirmationTask.
     */
    @JvmField var sendScheduled = false
    @JvmField val lock = Any()
    var listener: GroupFormatListener? = null
    init {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        // Registers this instance on messageService under both groupService and groupRef before
        // subscribing to the event bus.
        messageService.groupService = this
        messageService.groupRef = this
        // Each event type code in the trailing list is passed unchanged to listener, when one is
        // set, and then triggers a chat refresh.
        GroupDataService.eventBus.subscribe(object : EventBus.ArrayListener {
            override fun onObjectArray(type: Int, args: Array<Any>) {
                handleSignal(type, args)
            }

            @Keep
            fun handleSignal(type: Int, args: Array<Any>) {
                listener?.onFormatted(type, args)
                messageService.refreshChats()
            }
        }, -100, 200, 100, 2, 1, 400, 300, 800, 600, -500, -400, 3, 500, -600, -700)
    }

    /**
     * A lastOnline of 0 counts as no record and never triggers the check. Example: last online 5
     * days ago gives daysBetween 5, which meets the 4-day threshold. checkForLostMessagesStatus is
     * then launched on a new Default-dispatcher scope without waiting for it.
     */
    @Synchronized
    fun checkLastOnline() {
        if (Account.instance.lastOnline != 0L &&
            daysBetween(Account.instance.lastOnline, System.currentTimeMillis()) >=
            LAST_ONLINE_THRESHOLD_DAYS) {
            CoroutineScope(Dispatchers.Default).launch { checkForLostMessagesStatus() }
        }
    }

    /**
     * Scans every roster group for a mode-1 conversation that has pending messages and whose retry
     * time has come. It pushes that queue once, then schedules a single wake-up at the earliest
     * nextRetryAt still pending across all groups.
     */
    fun processPendingMessagesAndGroupMetaData() {
        val currentTimeMillis = System.currentTimeMillis()
        var nextRetryAt = 0L
        for (groupDetails in Account.instance.roster.groupDetailList) {
            val conversation = messageService.findConversation(groupDetails.groupIdentityKey)
            if (conversation != null && conversation.mode == 1 && conversation.hasPendingMessages
                && conversation.nextRetryAt <= currentTimeMillis) {
                val retryCount = conversation.retryCount
                // Back-off grows by 3 seconds per attempt: retryCount 0 makes the conversation
                // eligible again at once, retryCount 2 gives now + 6000 ms, and retryCount 5 gives
                // now + 15000 ms.
                conversation.nextRetryAt = 3 * retryCount * 1000 + currentTimeMillis
                conversation.retryCount = retryCount + 1L
                if (groupDetails.isActive()) {
                    val status = groupDetails.status
                    if (status == 0 || status == 2) {
                        executor.execute(NoOpRunnable.INSTANCE)
                    }
                }
                processQueue(conversation, "processPendingMessagesAndGroupMetaData")
                // A conversation with nothing left to send needs no retry
                if (!conversation.hasPendingMessages) {
                    continue
                }
                // 0 means no wake-up has been chosen yet, so the first pending conversation sets
                // it and later ones can only lower it.
                if (nextRetryAt == 0L || conversation.nextRetryAt < nextRetryAt) {
                    nextRetryAt = conversation.nextRetryAt
                }
            }
        }
        if (nextRetryAt != 0L) {
            // The delay is measured from the start of the scan, and GroupServiceStarter is given
            // this service. handler must already exist at this point.
            handler!!.postDelayed(GroupServiceStarter(this), nextRetryAt - currentTimeMillis)
        }
    }

    /**
     * Returns at once. When the group has no own participant, the group detail gets status -5 and
     * nothing is built or sent. Otherwise the message is built on executor and passed to
     * enqueueMessage.
     */
    private fun sendMessageAsync(conversation: Conversation,
                                 msg: String,
                                 quotedMessageId: String,
                                 displayMsgString: String,
                                 globalMsgId: String?,
                                 quoteByUuid: Boolean) {
        val ownParticipant: GroupParticipant? = conversation.getGroupDetail()?.getOwnParticipant()

        if (ownParticipant == null) {
            Logger.e("Own participant is null")

            conversation.getGroupDetail()?.status = -5
            conversation.getGroupDetail()?.d()
            return
        }

        executor.execute(Runnable {
            val message: Message = Message.createText(conversation, msg)
            if (globalMsgId != null)
                message.globalMessageId = globalMsgId
            message.d()
            // The uuid is 20 bytes: the decoded senderId, then the 4-byte message id, then the
            // 8-byte creation time, so it needs the message id set by the call above. An 8-byte
            // senderId fills it exactly. A longer one overflows the buffer and throws, and a
            // shorter one leaves trailing zero bytes in the array.
            val uuid = ByteBuffer.allocate(20).apply {
                put(Utils.decodeBase64(ownParticipant.senderId))
                putInt(message.id)
                putLong(message.timeCreation)
            }.array()

            val encodedUuid = Utils.encodeBase64(uuid)
            message.uuid = encodedUuid
            message.remoteQTPin = Account.instance.qtPin
            if (quotedMessageId.isNotEmpty()) {
                attachQuotedMessage(quotedMessageId, message, conversation, quoteByUuid)
            }
            message.d()


            // Mention names come from the group detail when it is present. Otherwise the
            // repository loads them by the conversation phoneNo into this empty map.
            var map: HashMap<String, String> = HashMap<String, String>()
            if (conversation.getGroupDetail() != null)
                map = conversation.getGroupDetail()!!.loadQtPinNames(false)
            else {
                databaseHelper.loadGroupDisplayNames(conversation.phoneNo, map)
            }
            val repository = databaseHelper
            message.body?.let {
                message.mBodyToDisplay =
                    repository.linkMentions(
                        it, map,
                        message.spanIndexs
                    )
            }
            run {
                val it: QuotedMessage? = message.quotedMessage
                // The quoted body is cut to 99 characters with an ellipsis before mention linking,
                // and its spans go into a throwaway list.
                it?.let { q ->
                    q.mBodyToDisplay = repository.linkMentions(
                        Utils.truncateWithEllipsis(q.body, 99), map,
                        ArrayList()
                    )
                }
            }

            // A non-blank display string from the caller replaces the linked body computed just
            // above.
            if (!displayMsgString.isNullOrBlank()) {
                message.mBodyToDisplay = displayMsgString
            }
            enqueueMessage(message, conversation)
        })
    }

    /**
     * Can be called again for a known message: it joins the conversation list and the queue only
     * when absent, and blank messages never enter the list. Processing is posted to the looper, so
     * it runs after this method returns.
     */
    fun enqueueMessage(message: Message, conversation: Conversation) {
        conversation.hasPendingMessages = true
        if (!conversation.messages.contains(message) && !message.isBlank)
            conversation.addMessage(message)
        messageService.setMessageStatus(message, 6)
        val queue = getQueue(conversation)
        if (!queue.contains(message)) queue.offer(message)
        handler?.post { processQueue(conversation, "sendMessage") }

        // While offline, a file with no mediaUrl gets fileTransferStatus 2, which processQueue
        // treats as needing an upload once the account is back online.
        if (Account.instance.status != Account.State.ONLINE && message.isFile &&
            message.mediaUrl == null) {
            message.setStatus(7)
            message.fileTransferStatus = 2
        }

        if (!message.isBlank) messageService.notifyMessageChanged(message)
    }

    /**
     * Records a message in the conversation with read set to 1 and the current time. It is not
     * queued, so nothing is sent from here.
     */
    fun createOutgoingMessage(conversation: Conversation, remoteQtPin: String, body: String,
                                      i1: Int): Message {

        val message = Message(conversation, body, 9, i1).apply {
            read = 1
            timeCreation = System.currentTimeMillis()
            this.remoteQTPin = remoteQtPin
            d()
        }
        conversation.addMessage(message)
        return message
    }

    /**
     * Only records the message locally through createOutgoingMessage. The conversation for
     * groupidkey must exist.
     */
    fun sendGroupMessage(groupidkey: String, qtPin: String, body:
    String, i1: Int) {

        val conversation = messageService.findConversation(groupidkey)
        createOutgoingMessage(conversation!!, qtPin, body, i1)
    }

    override fun onNoArgEvent(event: Int) {
        onEvent(event)
    }

    /**
     * The last parameter is not passed on, and no global message id is set. Because quoteByUuid is
     * false, quotedMessageId is resolved as a group id.
     */
    fun sendReply(conversation: Conversation,
                  msg: String,
                  quotedMessageId: String,
                  displayMsgString: String,
                  s: String?) {
        sendMessageAsync(conversation, msg, quotedMessageId, displayMsgString, null, false)
    }


    fun createMessage(conversation: Conversation): Message {
        return createMessageWithQuote(conversation, "", false)
    }


    /**
     * Builds an empty message with the same 20-byte uuid layout as sendMessageAsync and sets
     * fileTransferStatus -1, which processQueue routes to upload. It requires a group detail and
     * an own participant, otherwise the !! throws.
     */
    fun createMessageWithQuote(conversation: Conversation, quotedMessageId: String, z: Boolean):
            Message {
        val message: Message = Message.createEmpty(conversation)
        message.d()
        val d: GroupDetail = conversation.getGroupDetail()!!
            val s: GroupParticipant = d.getOwnParticipant()!!
            val uuid = ByteBuffer.allocate(20).apply {
                put(Utils.decodeBase64(s.senderId))
                putInt(message.id)
                putLong(message.timeCreation)
            }.array()
            val encodedUuid = Utils.encodeBase64(uuid)
            message.uuid = encodedUuid
            message.remoteQTPin = Account.instance.qtPin
            message.fileTransferStatus = -1
            if (quotedMessageId.isNotEmpty()) {
                attachQuotedMessage(quotedMessageId, message, conversation, z)
            }
        message.d()

        return message
    }

    fun addParticipant(memberQtPin: String,
                       adminQtPin: String,
                       identityKey: String,
                       flags: Int) {
        var participants = ArrayList<String>()
        participants.add(memberQtPin)
        addParticipants(participants, adminQtPin, identityKey, flags)
    }

    /**
     * Each member becomes one local entry whose body is that member's pin and whose sender is
     * adminQtPin; nothing is queued. An unknown group is logged and skipped.
     */
    fun addParticipants(members: ArrayList<String>,
                        adminQtPin: String,
                        identityKey: String,
                        flags: Int) {

        val conversation = messageService.findConversation(identityKey)
        if (conversation == null) {
            Logger.e("Conversation is null for group $identityKey")
            return
        }

        for (participant in members) {
            createOutgoingMessage(conversation, adminQtPin, participant, flags)
            Logger.d("participant %s added or removed ", participant)
        }
    }

    /**
     * A new conversation gets mode 1, a system message and a local entry carrying the group name
     * with -5. The name must be non-null. Every call saves the name and updates the roster's group
     * detail, even for an existing conversation.
     */
    fun getOrCreateConversation(groupDetail: GroupDetail, adminQtPin: String): Conversation {
        var conversation = messageService.findConversation(groupDetail.groupIdentityKey)
        if (conversation == null) {

            conversation = Conversation(groupDetail.groupIdentityKey, 1)
            messageService.conversations.add(conversation)
            conversation.save()
            messageService.addSystemMessage(conversation)
            createOutgoingMessage(conversation, "", groupDetail.name!!, -5)
        }
        conversation.groupName = groupDetail.name!!
        conversation.save()
        Account.instance.roster.updateGroupDetail(groupDetail)

        return conversation
    }

    /**
     * Creates the queue on first use, so conversations that share a uuid share one queue.
     */
    fun getQueue(conversation: Conversation): ConcurrentLinkedQueue<Message> {
        synchronized(conversationQueues) {
            if (!conversationQueues.containsKey(conversation.uuid)) {
                conversationQueues[conversation.uuid] = ConcurrentLinkedQueue()
            }
            return conversationQueues[conversation.uuid]!!
        }
    }

    /**
     * Case-insensitive AND search. A null, empty or all-blank query matches, and several
     * whitespace-separated words must each match on their own. A single word matches if qtPin
     * contains it or the lowercased display name does; qtPin is not lowercased. Example: "ann 12"
     * matches display name Anna with qtPin 9123, but not Anna with qtPin 9456.
     */
    fun matchesContact(contact: Contact, s: String?): Boolean {
        if (s == null || s.isEmpty()) return true
        val s2 = s.lowercase(Locale.US).trim { it <= ' ' }
        val it = s2.split(Regex("\\s+"))
        if (it!!.size > 1) {
            for (opt in it) {
                if (!matchesContact(contact, opt)) return false else continue
            }
            return true
        } else if (contact.qtPin.contains(s2) || contact.displayName.lowercase(Locale.US).contains(s2)) {
            return true
        } else return false
    }

    /**
     * Same word-by-word AND rule as matchesContact, applied to the display name only.
     */
    fun matchesDisplayName(displayName: String, s: String?): Boolean {
        if (s == null || s.isEmpty()) return true
        val s2 = s.lowercase(Locale.US).trim { it <= ' ' }
        val it = s2.split(Regex("\\s+"))
        if (it!!.size > 1) {
            for (opt in it) {
                if (!matchesDisplayName(displayName, opt)) return false else continue
            }
            return true
        } else {
            return displayName.lowercase(Locale.US).contains(s2)
        }
    }

    /**
     * Handles only the queue head on each call and never removes a message after sending it. The
     * head stays until onEvent(event, token) polls it, so another call sends it again. Does
     * nothing while offline, clears hasPendingMessages once the queue is empty, and does not read
     * the string argument.
     */
    fun processQueue(conversation: Conversation, s: String) {
        if (Account.instance.status != Account.State.ONLINE) {
            Logger.d("Account is not online to send message")
            return
        }
        val messageQueue = getQueue(conversation)
        if (messageQueue.peek() == null) {
            if (messageQueue.isEmpty()) {
                conversation.hasPendingMessages = false
            }
            return
        }
        val message: Message? = messageQueue.peek()
        if (message == null) {
            Logger.d("Message object null")
            return
        }
        // After 16 attempts (retryCount above 15) the message gets status 5 and leaves the queue,
        // so the next message becomes the head.
        if (message.retryCount > 15) {

            message.setStatus(5)
            message.d()
            removeFromQueue(message)
            messageService.notifyMessageChanged(message)
            if (messageQueue.isEmpty()) {
                conversation.hasPendingMessages = false
            }
            return
        }
        if (message.isFile) {
            // For files, statuses 2 and -1 start an upload and stop, and status 1 stops without
            // any call. Other statuses fall through to sending.
            when (message.fileTransferStatus) {
                2,
                1,
                -1 -> {
                    if (1 == message.fileTransferStatus) {
                        return
                    }
                    fileTransferHelper.upload(message)
                    return
                }
            }
        }
        // A file that has a mediaUrl but no local path is downloaded, and sending continues in the
        // same pass.
        if (message.isFile &&
            message.relativeFilePath == null &&
            message.mediaUrl != null) {
            fileTransferHelper.download(message)
        }
        try {
            if (!message.isRetracted && message.isFile && (message.fileName == null ||
                        message.relativeFilePath == null))
            {
                // A file still missing its name or local path can go on only if it has both a
                // fileName and a non-empty mediaUrl. Otherwise it fails for good with status 5 and
                // leaves the queue.
                if (message.fileName == null || message.mediaUrl == null ||
                        message.mediaUrl!!.isEmpty())
                {
                    message.setStatus(5)
                    message.retryCount = 16
                    message.d()
                    removeFromQueue(message)
                    message.retryCount += 1
                    if (messageQueue.isEmpty()) {
                        conversation.hasPendingMessages = false
                    }
                    message.i()
                    return
                }
            }
            val groupDetails: GroupDetail?
            groupDetails = message.getConversation()?.getGroupDetail()
            if (groupDetails != null) {
                val ownParticipant = groupDetails.getOwnParticipant()

                val list: List<GroupParticipant> =
                    databaseHelper.getParticipantsByGroupKey(groupDetails.groupIdentityKey)
                var quotedMessage: QuotedMessage? = null
                if (message.parentMsgId != null
                    && message.parentMsgId!!.isNotEmpty()
                ) {
                    quotedMessage = databaseHelper.getQuotedMessage(message.parentMsgId!!)
                }
                val latestGroupMetaVersion: GroupMetaVersionInfoV2? =
                    databaseHelper.getLatestGroupMetaVersion(groupDetails.groupIdentityKey)
                // Requires a stored group meta version and an own participant. If either is
                // missing this throws, the catch below logs it, and retryCount still grows.
                val protocolBuffer = packetGenerator.encryptGroupMessage(
                    latestGroupMetaVersion!!,
                    ownParticipant!!.senderId,
                    message,
                    groupDetails,
                    list,
                    quotedMessage
                )
                // onEvent(event, token) looks up token.packetId in conversationQueues and compares
                // token.subId with the head's uuid to confirm this send.
                val token = PacketToken(2, message.conversationUuid!!, message.uuid, 0)
                // Creates one GroupReceipt for each other member holding a membershipCard, unless
                // one already exists for this message and member.
                for (groupParticipant in list) {
                    if (groupParticipant.membershipCard != null) {
                        if (groupParticipant.QTPin !=
                                Account.instance.qtPin) {

                            val receipt =
                                databaseHelper.getGroupReceipt(
                                    message.getConversation()!!.uuid,
                                    message.uuid,
                                    groupParticipant.QTPin!!
                                )
                            if (receipt == null) {
                                GroupReceipt().apply {
                                    this.messageUuid = message.uuid
                                    this.conversationUuid = message.getConversation()?.uuid!!
                                    this.qtPin = groupParticipant.QTPin!!
                                    this.d()
                                }
                            }
                        }
                    }
                }
                // Blank messages go out through onPayload and all others through onGroupPacket,
                // both to the group's MQTT topic.
                if (message.isBlank) {
                    packetService.onPayload(
                        protocolBuffer, groupDetails.mQTTTopic, token
                    )
                } else {
                    Logger.d("Sending group message to group 0 " + groupDetails.name)
                    packetService.onGroupPacket(
                        protocolBuffer, groupDetails.mQTTTopic, token
                    )
                }
            } else {
                Logger.e("Group Details is null")
            }
        } catch (e:
                    Exception)
        {
            Logger.e(e.toString())
        }
        // Counted on every pass that reaches this point, whether the send succeeded, threw or
        // found no group detail.
        message.retryCount += 1
        if (messageQueue.isEmpty()) {
            conversation.hasPendingMessages = false
        }
        message.i()
    }


    @Keep
    fun onEvent(event: Int) {
        when (event) {
            20 -> {
                handler?.post(GroupServiceDispatcher(GROUPSEND, this))
                handler?.post(GroupServiceDispatcher(GROUPDETAIL, this))
            }
            else -> {
            }
        }
    }

    /**
     * z selects the lookup: true finds the quoted message by uuid, false by group id. If no
     * message is found, the message stays unquoted.
     */
    fun attachQuotedMessage(s: String, message: Message, conversation: Conversation, z: Boolean) {
        var message1: Message?
        message1 = if (z) {
            databaseHelper.getMessageByUuid(s)
        } else {
            databaseHelper.getMessageWithDetailsByGroupId(s)
        }
        if (message1 != null) {
            message.parentMsgId = message1.uuid
            message.quotedMessage = QuotedMessage(
                body = if (message1.isFile) message1.fileName else message1.body,
                conversationUuid = message1.conversationUuid,
                uuid = message1.uuid,
                parentMsgId = message1.parentMsgId,
                remoteQTPin = message1.remoteQTPin,
                type = message1.type).also { quotedMessage ->
                    val l: GroupDetail =
                        conversation.getGroupDetail()!!
                    quotedMessage.senderModel = quotedMessage.remoteQTPin?.let {
                        databaseHelper.getSenderModel(it, l.groupIdentityKey)
                    }
                    // Stored metadata thumbnails are used first. Otherwise a thumbnail is loaded
                    // from the local file when the type is 1, or when the type is 0 and
                    // transferable is null. Since && binds tighter than ||, a type-1 file loads
                    // regardless of transferable. Loading failures are printed and leave the
                    // thumbnail unset.
                    if (message1.isFile) {
                        if (message1.mediaMetadataData != null
                            && message1.mediaMetadataData!!.thumbnails != null
                        ) {
                            quotedMessage.thumbnail =
                                message1.mediaMetadataData!!.thumbnails
                        } else {
                            val message1Type = message1.type
                            if (message1.relativeFilePath != null && (message1Type == 1 ||
                                    message1Type == 0
                                    && message1.transferable == null)) {
                                try {
                                    val uri: Uri = Uri.fromFile(File(message1.relativeFilePath))
                                        quotedMessage.thumbnail = VideoThumbnailUtils.loadThumbnail(
                                            uri, if ((message1.relativeFilePath == null)
                                                            || message1.relativeFilePath!!.isBlank()
                                            ) "" else message1.relativeFilePath ?: "")
                                } catch (e1: InterruptedException) {
                                    e1.printStackTrace()
                                } catch (e1: ExecutionException) {
                                    e1.printStackTrace()
                                }
                            }
                        }
                        // For files the quote takes the file type, caption and file name,
                        // replacing the type set above.
                        quotedMessage.type = message1.fileType
                        quotedMessage.setCaption(message1.caption)
                        quotedMessage.fileName = message1.fileName
                    }
                    message.quotedMessage = quotedMessage
                    quotedMessage.d()
                }
        }
    }

    /**
     * Runs on this thread once its looper exists; only from this point can work be posted.
     */
    override fun onLooperPrepared() {
        super.onLooperPrepared()
        handler = Handler(looper)

    }

    /**
     * Does nothing when the message has no conversation.
     */
    private fun removeFromQueue(
        message: Message
    ) {
        val queue: Queue<Message> = getQueue(message
            .getConversation() ?: return

        )
        queue.remove(message)
    }

    /**
     * Sends delivery_status, cut to its low byte, as the first flag of a record for messageUUID,
     * addressed to the participant's own topic. Requires an own participant and the member's
     * membershipCard.
     */
    fun sendParticipantStatus(groupDetail: GroupDetail,
                              groupParticipant: GroupParticipant,
                              messageUUID: String,
                              delivery_status: Int) {
        val s: GroupParticipant = groupDetail.getOwnParticipant()!!
        val packet = packetGenerator.createRecord(messageUUID, s)
        packet.flags[0] = delivery_status.toByte()
        val buildPacket = packet.prependHeader(packet.toBytes())
        // The topic is the macTag bytes read as UTF-8 with every NUL character removed, so the
        // bytes of "abc" followed by two zero bytes give "abc".
        packetService.onPayload(
            buildPacket,
            String(
                groupParticipant.membershipCard!!.macTag, StandardCharsets.UTF_8
            )
                .replace(0.toChar().toString(), ""),
            null
        )
    }

    /**
     * Runs on an IO coroutine and returns before anything is sent. Missing or inactive groups are
     * skipped. A read record goes to the original sender's topic only when both the own
     * participant and the sender's membershipCard exist, and remoteQTPin must be non-null.
     */
    fun sendDisplayConformation(message: Message) {
        CoroutineScope(Dispatchers.IO).launch {
            Logger.d("sendDisplayConformation group %s ", message.uuid)
            val conversation = message.getConversation()
            val detail: GroupDetail? = conversation?.getGroupDetail()

            if (detail == null || !detail.isActive()) {
                Logger.e("Group no longer active")
                return@launch
            }
            val repository = databaseHelper
            val rostroter = repository.getGroupParticipant(
                message.remoteQTPin!!,
                detail.groupIdentityKey
            )

            val ownParticipant: GroupParticipant? = detail.getOwnParticipant()
            if (ownParticipant != null && rostroter?.membershipCard != null) {
                val buildPacket = packetGenerator.buildReadRecord(message, ownParticipant)
                val packetBytes = buildPacket.prependHeader(buildPacket.toBytes())
                packetService.onPayload(
                    packetBytes,
                    String(
                        rostroter!!.membershipCard!!.macTag, StandardCharsets.UTF_8
                    )
                        .replace(0.toChar().toString(), ""),
                    null
                )
            } else {
                Logger.d("Group participant details is null")
            }
        }
    }

    /**
     * Each message is rewritten in place as type -14 with replacement text and its quote dropped.
     * It is then pushed through enqueueMessage, so the change goes out over the normal send path.
     */
    fun deleteMessages(messages: List<Message>, conversation: Conversation) {
        for (message in messages) {

            if (message.isFile) a0.G1(message).delete()

            message.quotedMessage?.run {
                    e()
                message.quotedMessage = null
            }
            message.type = -14
            message.body = "You deleted this message"
            message.mBodyToDisplay = "You deleted this message"
            enqueueMessage(message, conversation)
        }
    }

    /**
     * Subscribes to the group topic and its /latest subtopic. ensureStarted runs before posting so
     * the worker's handler is there to take the call.
     */
    fun subscribeToGroupTopics(groupDetail: GroupDetail) {
        val topic_list = ArrayList<String>()
        topic_list.add(groupDetail.mQTTTopic)
        topic_list.add(groupDetail.mQTTTopic + "/latest")
        val topicArray: Array<String> = topic_list.toTypedArray()
        val worker = QTConnectService.getInstance().mqttConnection
        val callable = Runnable { worker.subscribeTopicsAsync(topicArray, 1) }
        worker.ensureStarted()
        worker.handler.post(callable)
    }

    @Keep
    fun onEvent(event: Int?, token: PacketToken) {
        if (token.packetType == 2) {
            val messageQueue = synchronized(conversationQueues) { conversationQueues[token.packetId] }
            if (messageQueue != null) {
                val whatsupMessage: Message? = messageQueue.peek()
                if (whatsupMessage != null && whatsupMessage.uuid == token.subId) {
                    // Only event 230 removes the head, and it marks the head 10 if its status is 7
                    // or lower. Other events leave the head queued for another attempt. In both
                    // cases GroupDeliveryRunnable is posted for the conversation.
                    if (event == 230) {
                        Logger.d("onGroupPacketDeliveryComplete %s", whatsupMessage.uuid)
                        if (whatsupMessage.getStatus() <= 7) {
                            messageService.setMessageStatus(
                                whatsupMessage,
                                10
                            )
                        }
                        if (whatsupMessage.isBlank)
                            whatsupMessage.e()
                        else
                            messageService.notifyMessageChanged(whatsupMessage)
                        messageQueue.poll()
                    }
                    val conversation = whatsupMessage.getConversation()!!
                    handler?.post(
                        GroupDeliveryRunnable(
                            this,
                            conversation
                        )
                    )
                } else {
                    Logger.e("onGroupPacketDeliveryComplete - message uuid does not match")
                }
            } else {
                Logger.e("onGroupPacketDeliveryComplete - Message Id not in queue")
            }
        } else if (token.packetType == 6 && event == 230) {
            // The query names the delivery_status column with value 1 and filters on
            // group_identity_key and qt_pin, joined by AND, using packetId and subId from the
            // token.
            val groupIdentityKey = token.packetId
            val qtPin = token.subId
            val updateQuery = x_2(GroupParticipant::class.java)
            val setQuery = u_2(updateQuery, updateQuery.p)
            setQuery.r.A(GroupParticipant_Table.delivery_status.h(1))
            val whereQuery = y(setQuery, GroupParticipant_Table.group_identity_key.c(groupIdentityKey))
            whereQuery.s.E("AND", GroupParticipant_Table.qt_pin.c(qtPin))
            whereQuery.b()
        }
    }

    /**
     * Throttled: GroupMessageConfirmationTask starts only when at least 10 seconds have passed
     * since lastSendTime and no task is already scheduled. Example: with lastSendTime 1,000,000
     * ms, a call at 1,005,000 is skipped (1,010,000 > 1,005,000), while a call at 1,012,000
     * proceeds. Unknown groups return at once.
     */
    override fun onGroupDetail(detail: GroupDetail, messageId: Int) {
        val groupIdentityKey: String = detail.groupIdentityKey
        var conversation: Conversation =
            messageService.findConversation(groupIdentityKey)?:return
            val listener_called_within_time_limit =
                lastSendTime + 10000 <= System.currentTimeMillis()
            if (listener_called_within_time_limit) {
                // The lock makes the test and set of sendScheduled atomic, so two callers inside
                // the window cannot both schedule a task.
                synchronized(lock) {
                    if (sendScheduled) {
                        return
                    }
                    sendScheduled = true
                    lastSendTime = System.currentTimeMillis()
                }
                executor.execute(
                    GroupMessageConfirmationTask(
                        this,
                        detail
                    )
                )
            }
        }
}
