/*
 * Models one chat message as a mutable record: identifiers, timestamps, status and type codes,
 * file-transfer details, quoting and display text. Messages are built either through the companion
 * factories, which delegate to the conversation-based constructor and may then replace the uuid,
 * or field by field through the full constructor and the parcel reader. The type and status
 * constants in the companion drive the boolean predicates, and several of those predicates test
 * numeric ranges, so renumbering a constant changes what they return. Parcelling writes and reads
 * the fields in one fixed order, and equality and hashing depend only on uuid.
 */
package com.gartanex.qtconnect.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import app.eventbus.AppUtils as Utils
import app.transfer2.FileEntry
import com.gartanex.qtconnect.services.QTConnectService
import e.l.a.a.h.a
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Implements Parcelable through writeToParcel and the companion Creator, and Comparable through
 * compareTo, whose ordering ignores uuid while equals uses nothing else.
 */
class Message : a, Parcelable, Comparable<Message> {
    // Java callers reach these through accessors as well as through the fields.
    fun setUuid(value: String) { uuid = value }
    fun setCaption(value: String) { caption = value }
    fun setGlobalMessageId(value: String) { globalMessageId = value }
    fun getId() = id
    fun getTimeCreation() = timeCreation
    fun setTimeCreation(value: Long) { timeCreation = value }
    fun setTimeDeliveredOrReceived(value: Long) { timeDeliveredOrReceived = value }
    fun setTimeRead(value: Long) { timeRead = value }
    fun getBody() = body
    fun setBody(value: String?) { body = value }
    fun setType(value: Int) { type = value }
    fun setRead(value: Int) { read = value }
    fun setFileTransferStatus(value: Int) { fileTransferStatus = value }
    fun setRemoteQTPin(value: String?) { remoteQTPin = value }
    fun setFileName(value: String?) { fileName = value }
    fun setFileSize(value: Long) { fileSize = value }
    fun setMediaMetadataData(value: MediaMetadata?) { mediaMetadataData = value }
    fun setMessageVersion(value: Int) { messageVersion = value }
    fun setMBodyToDisplay(value: String) { mBodyToDisplay = value }
    fun setQuotedMessageId(value: String) { quotedMessageId = value }
    fun setDisplayName(value: String) { displayName = value }
    @JvmField var id = 0
    @JvmField var uuid = ""
    @JvmField var threadId = 0
    @JvmField var conversationUuid: String? = null
    /**
     * Set when the object is built, so the uuid from encodeTimeAndFlags and the timeCreation
     * passed to generateUuid both carry the construction time unless it is overwritten first.
     */
    @JvmField var timeCreation: Long = System.currentTimeMillis()
    @JvmField var timeDeliveredOrReceived: Long = 0
    @JvmField var timeRead: Long = 0
    @JvmField var body: String? = null
    @JvmField var status = 0
    /**
     * Starts at FILE_TRANSFER_STATUS_NONE (-1).
     */
    @JvmField var fileTransferStatus = -1
    /**
     * The default 5 lies inside the 0..10 range that isFile accepts, so a message whose type is
     * never set counts as a file and fileType returns 5.
     */
    @JvmField var type = 5
    /**
     * Starts at ACK_NONE (-1).
     */
    @JvmField var seenConfirmationStatus = -1
    @JvmField var remoteQTPin: String? = null
    @JvmField var fileName: String? = null
    @JvmField var caption = ""
    @JvmField var relativeFilePath: String? = null
    @JvmField var mediaUrl: String? = null
    @JvmField var fileSize: Long = 0
    @JvmField var mediaMetadataData: MediaMetadata? = null
    @JvmField var fileChecksum: ByteArray? = null
    @JvmField var read = 0
    @JvmField var fileUri: Uri? = null
    @JvmField var parentMsgId: String? = null
    @JvmField var retryCount = 0
    /**
     * A random UUID with its dashes removed, which leaves 32 hex characters; the text factories
     * replace it only when given a non-null id.
     */
    @JvmField var globalMessageId = UUID.randomUUID().toString().replace("-", "")
    @JvmField var messageVersion = 0
    @JvmField var errorCode = 0
    @JvmField var compressProgress = 0
    @JvmField var quotedMessage: QuotedMessage? = null
    @JvmField var transferable: Transferable? = null
    var edited: String? = null
    var flag = 0x0
    var page = 0x0
    @JvmField var displayName = ""
    @JvmField var isServerName = false
    @JvmField var quotedMessageId = ""
    @JvmField var spanIndexs = arrayListOf<SpanIndex>()
    @JvmField var mBodyToDisplay = ""
    /**
     * Holds the resolved conversation. It is neither parcelled nor copied by the full constructor,
     * so it is filled lazily by getConversation or explicitly by setConversation.
     */
    private var conversation: Conversation? = null

    /**
     * With no conversationUuid it returns null without a lookup. Otherwise it asks the message
     * service once and caches the result, but a null result is not cached, so the next call looks
     * it up again.
     */
    fun getConversation(): Conversation? {
        if (conversation == null) {
            conversation = QTConnectService.instance.messageService
                .findConversation(conversationUuid ?: return null)
        }
        return conversation
    }

    fun setConversation(conversation: Conversation) {
        this.conversation = conversation
    }


    constructor()

    /**
     * Delegates to the no-arg constructor first, so field defaults such as a fresh globalMessageId
     * are built and then overwritten. It leaves fileUri, quotedMessage, transferable and the
     * cached conversation at their defaults.
     */
    constructor(
        id: Int,
        uuid: String,
        threadId: Int,
        conversationUuid: String?,
        timeCreation: Long,
        timeDeliveredOrReceived: Long,
        timeRead: Long,
        body: String?,
        status: Int,
        fileTransferStatus: Int,
        type: Int,
        seenConfirmationStatus: Int,
        remoteQTPin: String?,
        fileName: String?,
        caption: String,
        relativeFilePath: String?,
        mediaUrl: String?,
        fileSize: Long,
        mediaMetadataData: MediaMetadata?,
        fileChecksum: ByteArray?,
        read: Int,
        parentMsgId: String?,
        retryCount: Int,
        globalMessageId: String,
        messageVersion: Int,
        errorCode: Int,
        compressProgress: Int,
        edited: String?,
        flag: Int,
        page: Int,
        displayName: String,
        isServerName: Boolean,
        quotedMessageId: String,
        spanIndexs: ArrayList<SpanIndex>,
        mBodyToDisplay: String
    ) : this() {
        this.id = id
        this.uuid = uuid
        this.threadId = threadId
        this.conversationUuid = conversationUuid
        this.timeCreation = timeCreation
        this.timeDeliveredOrReceived = timeDeliveredOrReceived
        this.timeRead = timeRead
        this.body = body
        this.status = status
        this.fileTransferStatus = fileTransferStatus
        this.type = type
        this.seenConfirmationStatus = seenConfirmationStatus
        this.remoteQTPin = remoteQTPin
        this.fileName = fileName
        this.caption = caption
        this.relativeFilePath = relativeFilePath
        this.mediaUrl = mediaUrl
        this.fileSize = fileSize
        this.mediaMetadataData = mediaMetadataData
        this.fileChecksum = fileChecksum
        this.read = read
        this.parentMsgId = parentMsgId
        this.retryCount = retryCount
        this.globalMessageId = globalMessageId
        this.messageVersion = messageVersion
        this.errorCode = errorCode
        this.compressProgress = compressProgress
        this.edited = edited
        this.flag = flag
        this.page = page
        this.displayName = displayName
        this.isServerName = isServerName
        this.quotedMessageId = quotedMessageId
        this.spanIndexs = spanIndexs
        this.mBodyToDisplay = mBodyToDisplay
    }

    constructor(
        conversation: Conversation,
        body: String,
        status: Int, type: Int
    ) : this() {
        // Runs after the field initializers, so the uuid is encoded from the current timeCreation
        // with flag and page still 0.
        uuid = encodeTimeAndFlags()
        threadId = conversation.id
        conversationUuid = conversation.uuid
        this.body = body
        this.status = status
        this.type = type
        this.conversation = conversation
        // Marks the message as locally authored, and mBodyToDisplay starts as an exact copy of
        // body.
        displayName = "You"
        isServerName = false
        mBodyToDisplay = body
    }

    fun getStatus(): Int {
        return status
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    /* Creation time, two bytes from Utils, flag and page packed into 12 bytes and encoded */
    fun encodeTimeAndFlags(): String {
        // The 12-byte buffer is filled exactly: bytes 0 to 7 hold timeCreation in ByteBuffer's
        // default big-endian order, bytes 8 and 9 come from Utils, byte 10 holds flag and byte 11
        // holds page.
        val byteBuffer = ByteBuffer.wrap(ByteArray(12))
        byteBuffer.putLong(timeCreation)
        byteBuffer.put(Utils.randomBytes(2))
        // toByte keeps the low 8 bits, so a flag of 0x1FF is stored as 0xFF and a flag of 256 is
        // stored as 0.
        byteBuffer.put(ByteBuffer.allocate(1).put(flag.toByte()).array())
        byteBuffer.put(ByteBuffer.allocate(1).put(page.toByte()).array())
        return Utils.encodeBase64(byteBuffer.array())
    }


    /**
     * Reading throws unless isFile holds, but writing sets type without any check, so a setter
     * call can turn a message into a non-file type.
     */
    var fileType: Int
        get() {
        if (isFile)
            return type
        else
            throw RuntimeException("Not a File Message")
    }
        set(value) { type = value }

    /**
     * Reads the body as "kind|path|width|height|duration". For example
     * "video|/a.mp4|640|480|00:12" gives FileEntry("/a.mp4", 640, 480, "00:12"), while an "image"
     * entry needs only four parts and gets "00:00". Any other kind, a null body or a non-file type
     * returns null.
     */
    fun getMediaInfo(): FileEntry? {
        var fileEntry: FileEntry? = null
        if (body != null && isFile) {
            // split always returns at least one element, so the isNotEmpty check passes for any
            // body, and a body with too few parts is caught through the IndexOutOfBoundsException
            // handler, which returns null.
            val mediaInfos = body!!.split("|")
            if (mediaInfos.isNotEmpty()) {
                try {
                    val path = mediaInfos[1]
                    // A non-numeric width or height throws NumberFormatException, which the
                    // handler below does not catch, so it reaches the caller.
                    val w = Integer.parseInt(mediaInfos[2])
                    val h = Integer.parseInt(mediaInfos[3])
                    if (mediaInfos[0].equals("image", ignoreCase = true)) {
                        fileEntry = FileEntry(path, w, h, "00:00")
                    } else if (mediaInfos[0].equals("video", ignoreCase = true)) {
                        fileEntry = FileEntry(path, w, h, mediaInfos[4])
                    } else if (mediaInfos[0].equals("file", ignoreCase = true)) {
                        fileEntry = FileEntry(path, w, h, mediaInfos[4])
                    }
                } catch (e: IndexOutOfBoundsException) {
                }
            }
        }
        return fileEntry
    }


    /**
     * Returns 0 when status, transferable and body match, else orders by status, then body, then
     * the transferable's hash code. It does not test uuid, so a result of 0 does not match equals.
     */
    override fun compareTo(other: Message): Int {
        // The fast path compares transferable with equals, while the fallback compares its
        // hashCode. In the fallback, compareValuesBy sorts a null body or a null transferable
        // before any non-null value.
        return if (other.status == status && other.transferable == transferable && other.body == body)
            0
        else
            compareValuesBy(this, other, { it.status }, { it.body }, { it.transferable?.hashCode() })
    }

    /**
     * Only uuid decides equality, so two copies with different bodies or statuses are equal.
     * Because uuid is a var, changing it while the message sits in a hashed collection breaks
     * later lookups.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false
        val message = obj as Message
        return uuid == message.uuid
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    val isText: Boolean
        get() = type == TYPE_TEXT

    val isBlank: Boolean
        get() = type == TYPE_BLANK

    val isError: Boolean
        get() = type == TYPE_ERROR

    val isGroupMessageLost: Boolean
        get() = type == TYPE_GROUP_MESSAGE_LOST

    val isGroupCreated: Boolean
        get() = type == TYPE_GROUP_CREATED

    val isGroupDescriptionChanged: Boolean
        get() = type == TYPE_GROUP_DESCRIPTION_CHANGED

    val isGroupName: Boolean
        get() = type == TYPE_GROUP_NAME


    val isGroupSecurityError:Boolean
    get() = type == TYPE_GROUP_SECURITY_ERROR

    val isGroupNameChanged: Boolean
        get() = type == TYPE_GROUP_NAME_CHANGED

    val isGroupMemberRemove: Boolean
        get() = type == TYPE_GROUP_MEMBER_REMOVE

    val isGroupMemberExit: Boolean
        get() = type == TYPE_GROUP_MEMBER_EXIT


    val isGroupAdmin: Boolean
    get() = type == TYPE_GROUP_ADMIN

    val isGroupDismissAdmin: Boolean
    get() = type == TYPE_GROUP_DISMISS_ADMIN


    val isName: Boolean
        get() = type == TYPE_NAME

    val isRetracted: Boolean
        get() = type == TYPE_RETRACTED

    /**
     * Relies on the numeric order of the status codes: deleted (-2), receiving cancelled (-1),
     * reception failed (0), received retracted (1) and received (2) are all true, while fresh (3)
     * and every outgoing status above it are false.
     */
    val isReceived: Boolean
        get() = status <= STATUS_RECEIVED

    /**
     * Because type must be greater than TYPE_STATUS (-2), this is true for TYPE_TEXT (-1) and for
     * every non-negative file type, plus retracted (-14). Every other negative type is false.
     */
    val isContent: Boolean
        get() = (type > TYPE_STATUS || type == TYPE_RETRACTED)

    val isStatus: Boolean
        get() = type == TYPE_STATUS

    /**
     * The until range runs from -13 to -5 inclusive, covering message lost, member exit, add
     * request, description changed, name changed, member remove, add member, group name and group
     * created. Admin (-20) and dismiss admin (-21) are added separately, so retracted, blank and
     * security error are excluded.
     */
    val isGroupControl: Boolean
        get() = type in TYPE_GROUP_MESSAGE_LOST until TYPE_ERROR || type == TYPE_GROUP_DISMISS_ADMIN || type == TYPE_GROUP_ADMIN

    val isGroupAddMember: Boolean
        get() = type == TYPE_GROUP_ADD_MEMBER

    val isGroupAddRequest: Boolean
        get() = type == TYPE_GROUP_ADD_REQUEST

    /**
     * The range is inclusive, so types 0 and 10 both count as files.
     */
    val isFile: Boolean
        get() = type in 0..10


    override fun toString(): String {
        return "Message(id=$id, uuid=$uuid, threadId=$threadId, conversationUuid=$conversationUuid, timeCreation=$timeCreation, timeDeliveredOrReceived=$timeDeliveredOrReceived, timeRead=$timeRead, body=$body, status=$status, fileTransferStatus=$fileTransferStatus, type=$type, seenConfirmationStatus=$seenConfirmationStatus, remoteQTPin=$remoteQTPin, fileName=$fileName, caption=$caption, relativeFilePath=$relativeFilePath, mediaUrl=$mediaUrl, fileSize=$fileSize, mediaMetadataData=$mediaMetadataData, fileChecksum=${fileChecksum?.contentToString()}, read=$read, parentMsgId=$parentMsgId, retryCount=$retryCount, globalMessageId=$globalMessageId, messageVersion=$messageVersion, errorCode=$errorCode, compressProgress=$compressProgress, edited=$edited, flag=$flag, page=$page, displayName=$displayName, isServerName=$isServerName, quotedMessageId=$quotedMessageId, spanIndexs=$spanIndexs, mBodyToDisplay=$mBodyToDisplay)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes must match createFromParcel read for read. fileUri, quotedMessage,
     * transferable and the cached conversation are not written, so they come back at their
     * defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(uuid)
        parcel.writeInt(threadId)
        parcel.writeString(conversationUuid)
        parcel.writeLong(timeCreation)
        parcel.writeLong(timeDeliveredOrReceived)
        parcel.writeLong(timeRead)
        parcel.writeString(body)
        parcel.writeInt(status)
        parcel.writeInt(fileTransferStatus)
        parcel.writeInt(type)
        parcel.writeInt(seenConfirmationStatus)
        parcel.writeString(remoteQTPin)
        parcel.writeString(fileName)
        parcel.writeString(caption)
        parcel.writeString(relativeFilePath)
        parcel.writeString(mediaUrl)
        parcel.writeLong(fileSize)
        parcel.writeParcelable(mediaMetadataData, flags)
        parcel.writeByteArray(fileChecksum)
        parcel.writeInt(read)
        parcel.writeString(parentMsgId)
        parcel.writeInt(retryCount)
        parcel.writeString(globalMessageId)
        parcel.writeInt(messageVersion)
        parcel.writeInt(errorCode)
        parcel.writeInt(compressProgress)
        parcel.writeString(edited)
        parcel.writeInt(flag)
        parcel.writeInt(page)
        parcel.writeString(displayName)
        // Parcel has no boolean write here, so the flag travels as 1 or 0 and is read back as "not
        // 0".
        parcel.writeInt(if (isServerName) 1 else 0)
        parcel.writeString(quotedMessageId)
        // The span indexes are written as a count followed by each entry, which is how
        // createFromParcel knows how many to read.
        parcel.writeInt(spanIndexs.size)
        spanIndexs.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(mBodyToDisplay)
    }

    /**
     * These IntDef annotations have source retention, so they guide lint checks on int parameters
     * and add no runtime checks.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        STATUS_DELETED,
        STATUS_RECEIVING_CANCELLED,
        STATUS_RECEPTION_FAILED,
        STATUS_RECEIVED,
        STATUS_RECEIVED_RETRACTED,
        STATUS_FRESH,
        STATUS_SENDING_FAILED,
        STATUS_WAITING,
        STATUS_SENDING_CANCELLED,
        STATUS_DELIVERED_TO_RECEIVER,
        STATUS_SEEN_BY_RECEIVER,
        STATUS_SEND,
    )
    annotation class MessageStatus

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        TYPE_BLANK,
        TYPE_ERROR,
        TYPE_NAME,
        TYPE_GROUP_CREATED,
        TYPE_GROUP_NAME,
        TYPE_RETRACTED,
        TYPE_GROUP_DESCRIPTION_CHANGED,
        TYPE_GROUP_NAME_CHANGED,
        TYPE_GROUP_ADD_MEMBER,
        TYPE_GROUP_ADD_REQUEST,
        TYPE_GROUP_MEMBER_EXIT,
        TYPE_GROUP_MEMBER_REMOVE,
        TYPE_GROUP_MESSAGE_LOST,
        TYPE_STATUS,
        TYPE_TEXT,
        TYPE_GROUP_ADMIN,

        )
    annotation class MessageType

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        FILE_TRANSFER_STATUS_NONE,
        FILE_TRANSFER_STATUS_COMPLETE,
        FILE_TRANSFER_STATUS_PROGRESS,
        FILE_TRANSFER_STATUS_FAILED,
        FILE_TRANSFER_STATUS_CANCEL_BY_SENDER,
        FILE_TRANSFER_STATUS_CANCEL_BY_RECEIVER
    )
    annotation class FileTransferStatus

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(ACK_DELIVERED, ACK_NONE, ACK_SEEN)
    annotation class SeenConfirmationStatus

    /**
     * Carries no IntDef values, so it restricts nothing.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class FileType

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(READ, UNREAD)
    annotation class ReadStatus

    /**
     * The defaults are a 32-byte zeroed checksum, a 32-byte zeroed key, an 8-byte zeroed nonce and
     * no thumbnail.
     */
    open class MediaMetadata(
        @JvmField var thumbnails: ByteArray? = null,
        @JvmField var checkSum: ByteArray = ByteArray(32),
        @JvmField var key: ByteArray = ByteArray(32),
        @JvmField var nonce: ByteArray = ByteArray(8)
    ) : Parcelable {
        fun setCheckSum(value: ByteArray) { checkSum = value }
        fun setKey(value: ByteArray) { key = value }
        fun setNonce(value: ByteArray) { nonce = value }
        /**
         * Reads the four arrays in the order writeToParcel writes them. Only thumbnails may be
         * null, because the other three fields are non-null and so are never written as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.createByteArray(),
            parcel.createByteArray()!!,
            parcel.createByteArray()!!,
            parcel.createByteArray()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeByteArray(thumbnails)
            parcel.writeByteArray(checkSum)
            parcel.writeByteArray(key)
            parcel.writeByteArray(nonce)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the nonce contents decide equality and the hash, so two instances with different
         * keys or checksums but equal nonces are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as MediaMetadata
            if (!nonce.contentEquals(other.nonce)) return false
            return true
        }

        override fun hashCode(): Int {
            return nonce.contentHashCode()
        }


        companion object CREATOR : Parcelable.Creator<MediaMetadata> {
            override fun createFromParcel(parcel: Parcel): MediaMetadata {
                return MediaMetadata(parcel)
            }

            override fun newArray(size: Int): Array<MediaMetadata?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object : Parcelable.Creator<Message> {
        @JvmField val CREATOR: Parcelable.Creator<Message> = this
        /**
         * Non-file kinds use negative codes, and file kinds occupy 0..10. isContent,
         * isGroupControl and isFile all compare these values as ranges.
         */
        const val TYPE_ERROR = -4
        const val TYPE_STATUS = -2
        const val TYPE_BLANK = -15
        const val TYPE_TEXT = -1
        const val TYPE_GROUP_ADMIN = -20
        const val TYPE_GROUP_DISMISS_ADMIN = -21
        const val TYPE_GROUP_SECURITY_ERROR = -22
        const val TYPE_GROUP_MESSAGE_LOST = -13
        const val TYPE_GROUP_CREATED = -5
        const val TYPE_GROUP_DESCRIPTION_CHANGED = -10
        const val TYPE_GROUP_NAME_CHANGED = -9
        const val TYPE_GROUP_MEMBER_EXIT = -12
        const val TYPE_GROUP_ADD_MEMBER = -7
        const val TYPE_GROUP_ADD_REQUEST = -11
        const val TYPE_GROUP_MEMBER_REMOVE = -8
        const val TYPE_GROUP_NAME = -6
        const val TYPE_NAME = -3
        const val TYPE_RETRACTED = -14
        const val STATUS_SEND = 10

        /**
         * Statuses for received messages are 2 or lower and statuses for outgoing messages start
         * at 3; isReceived depends on this split.
         */
        const val STATUS_DELETED = -2
        const val STATUS_RECEIVING_CANCELLED = -1
        const val STATUS_RECEPTION_FAILED = 0
        const val STATUS_RECEIVED = 2
        const val STATUS_RECEIVED_RETRACTED = 1
        const val STATUS_FRESH = 3

        const val STATUS_SENDING_FAILED = 5
        const val STATUS_WAITING =
            6

        const val STATUS_SENDING_CANCELLED = 7
        const val STATUS_DELIVERED_TO_RECEIVER = 8
        const val STATUS_SEEN_BY_RECEIVER = 9


        const val READ = 1
        const val UNREAD = 0
        const val RETRACT_OUTGOING = "You deleted this message"
        const val RETRACT_OUTGOING_WAITING = "Waiting for message get deleted"
        const val RETRACT_INCOMING = "This message was deleted"
        const val RETRACT = "Retracted"
        const val FILE_TRANSFER_STATUS_NONE = -1
        const val FILE_TRANSFER_STATUS_COMPLETE = 0x0
        const val FILE_TRANSFER_STATUS_PROGRESS = 0x1
        const val FILE_TRANSFER_STATUS_FAILED = 0x2
        const val FILE_TRANSFER_STATUS_CANCEL_BY_SENDER = 0x3
        const val FILE_TRANSFER_STATUS_CANCEL_BY_RECEIVER = 0x4
        const val MESSAGE_VERSION_V3 = 0x3
        const val ACK_NONE = -1
        const val ACK_DELIVERED = 0
        const val ACK_SEEN = 1

        /**
         * The conversation-based constructor first sets a time-encoded uuid, and this factory then
         * replaces it with one from Utils.generateUuid built from id, the counter and
         * timeCreation, read after d() has run.
         */
        @JvmStatic
        fun createWithGeneratedUuid(conversation: Conversation, randomCounter: Long): Message {
            return Message(conversation, "", STATUS_FRESH, 5).also {
                it.d()
                it.uuid = Utils.generateUuid(
                    it.id,
                    randomCounter,
                    it.timeCreation
                )
            }
        }


        @JvmStatic
        fun createVersionedWithGeneratedUuid(conversation: Conversation, epochMillis: Long) =
            Message(conversation, "", STATUS_FRESH, 5).also {
                // The version is set before d() and before the uuid is generated, unlike
                // createVersionedText, which sets it last.
                it.messageVersion = MESSAGE_VERSION_V3
                it.d()
                it.uuid = Utils.generateUuid(
                    it.id,
                    epochMillis,
                    it.timeCreation
                )
            }

        @JvmStatic
        fun createWithBodyAndType(conversation: Conversation, body: String, type: Int): Message {
            // Unlike the other factories, this one starts the message at STATUS_SEEN_BY_RECEIVER
            // rather than STATUS_FRESH.
            return Message(conversation, body, STATUS_SEEN_BY_RECEIVER, type)
        }

        fun createErrorMessage(conversation: Conversation, errorCode: Int): Message {
            // Built from the no-arg constructor, so body stays null, displayName stays empty and
            // the conversation is not cached; getConversation will later look it up by
            // conversationUuid.
            return Message().also {
                it.uuid = it.encodeTimeAndFlags()
                it.threadId = conversation.id
                it.conversationUuid = conversation.uuid
                it.status = STATUS_SEEN_BY_RECEIVER
                it.type = TYPE_ERROR
                it.errorCode = errorCode
            }
        }


        @JvmStatic
        fun createEmpty(conversation: Conversation): Message {
            return Message(conversation, "", STATUS_FRESH, 5)
        }

        fun createStatus(conversation: Conversation, body: String): Message {
            return Message(conversation, body, STATUS_FRESH, TYPE_STATUS)
        }

        @JvmStatic
        fun createText(conversation: Conversation, body: String): Message {
            return Message(conversation, body, STATUS_FRESH, TYPE_TEXT)
        }

        @JvmStatic
        fun createTextWithGlobalId(
            conversation: Conversation,
            body: String,
            randomCounter: Long,
            globalMessageId : String? = null
        ): Message {
            return Message(conversation, body, STATUS_FRESH, TYPE_TEXT).also {
                // A null argument keeps the random globalMessageId created by the field
                // initializer.
                if (globalMessageId != null){
                    it.globalMessageId = globalMessageId
                }
                it.d()
                it.uuid = Utils.generateUuid(
                    it.id,
                    randomCounter,
                    it.timeCreation
                )
            }
        }

        fun createTextWithUuid(
            conversation: Conversation,
            body: String,
            uuid: String
        ): Message {
            return Message(conversation, body, STATUS_FRESH, TYPE_TEXT).also {
                // The caller's uuid replaces the time-encoded one, and no counter-based uuid is
                // generated.
                it.uuid = uuid
            }
        }

        @JvmStatic
        fun createVersionedText(
            conversation: Conversation,
            body: String,
            randomCounter: Long,
            globalMessageId: String? = null
        ): Message {
            return Message(conversation, body, STATUS_FRESH, TYPE_TEXT).also {
                if (globalMessageId != null) {
                    it.globalMessageId = globalMessageId
                }
                it.d()
                it.uuid =
                    Utils.generateUuid(it.id, randomCounter, it.timeCreation)
                it.messageVersion = MESSAGE_VERSION_V3
            }
        }

        fun createVersionedTextWithUuid(
            conversation: Conversation,
            body: String,
            uuid: String
        ): Message {
            return Message(conversation, body, STATUS_FRESH, TYPE_TEXT).also {
                it.uuid = uuid
                it.messageVersion = MESSAGE_VERSION_V3
            }
        }


        /**
         * Starts from a fresh Message, whose new timeCreation and globalMessageId are then
         * overwritten by parcel values. The !! reads match fields that writeToParcel always writes
         * as non-null strings.
         */
        override fun createFromParcel(parcel: Parcel): Message {
            val message = Message()
            message.id = parcel.readInt()
            message.uuid = parcel.readString()!!
            message.threadId = parcel.readInt()
            message.conversationUuid = parcel.readString()
            message.timeCreation = parcel.readLong()
            message.timeDeliveredOrReceived = parcel.readLong()
            message.timeRead = parcel.readLong()
            message.body = parcel.readString()
            message.status = parcel.readInt()
            message.fileTransferStatus = parcel.readInt()
            message.type = parcel.readInt()
            message.seenConfirmationStatus = parcel.readInt()
            message.remoteQTPin = parcel.readString()
            message.fileName = parcel.readString()
            message.caption = parcel.readString()!!
            message.relativeFilePath = parcel.readString()
            message.mediaUrl = parcel.readString()
            message.fileSize = parcel.readLong()
            message.mediaMetadataData = parcel.readParcelable(Message::class.java.classLoader)
            message.fileChecksum = parcel.createByteArray()
            message.read = parcel.readInt()
            message.parentMsgId = parcel.readString()
            message.retryCount = parcel.readInt()
            message.globalMessageId = parcel.readString()!!
            message.messageVersion = parcel.readInt()
            message.errorCode = parcel.readInt()
            message.compressProgress = parcel.readInt()
            message.edited = parcel.readString()
            message.flag = parcel.readInt()
            message.page = parcel.readInt()
            message.displayName = parcel.readString()!!
            message.isServerName = parcel.readInt() != 0
            message.quotedMessageId = parcel.readString()!!
            val size = parcel.readInt()
            // Despite its name, this list collects the span indexes, and exactly the written count
            // is read back before mBodyToDisplay.
            val flags = arrayListOf<SpanIndex>()

            for (i in 0 until size){
                flags.add(SpanIndex.CREATOR.createFromParcel(parcel))
            }
            message.spanIndexs = flags
            message.mBodyToDisplay = parcel.readString()!!
            return message
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }

    }


}
