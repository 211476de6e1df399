package com.gartanex.qtconnect.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import com.gartanex.qtconnect.model.group.GroupDetail

import com.raizlabs.android.dbflow.structure.BaseModel
import app.eventbus.AppConfig
import app.ui.widget.ComposeState

import java.util.ArrayList
import java.util.UUID

class Conversation : BaseModel, Parcelable {
    // Java callers reach these through accessors as well as through the fields.
    fun setSeed(value: ByteArray) { seed = value }
    fun setPublicKey(value: ByteArray) { publicKey = value }
    fun setPrivateKey(value: ByteArray) { privateKey = value }
    fun getId() = id
    fun getKeyValidity() = keyValidity
    fun getPublicKey() = publicKey
    fun getPrivateKey() = privateKey
    var mContact: Contact? = null
    @JvmField var mIncomingChatState: ComposeState = AppConfig.connectionState

    @JvmField var mOutgoingChatState: ComposeState = AppConfig.connectionState

    @JvmField var id = 0
    @JvmField var uuid = ""
    @JvmField var phoneNo = ""
    @JvmField var status = 0
    @JvmField var seed = ByteArray(32)
    @JvmField var privateKey = ByteArray(32)
    @JvmField var publicKey = ByteArray(32)
    @JvmField var keyValidity = 0L
    @JvmField var muteTill = 0L
    @JvmField var created = 0L
    @JvmField var lastClearHistory = 0L
    @JvmField var lastSeen = 0L
    @JvmField var mode = 0
    @JvmField var groupName = ""
    @JvmField var unreadCount = 0
    @JvmField var isMute = false
    @JvmField var metaVersion = 0
    @JvmField var unAckPrivateKey: ByteArray? = null
    @JvmField var unAckPublicKey: ByteArray? = null
    @JvmField var unAckSeed: ByteArray? = null
    var nextRetryAt = 0L
    var retryCount = 0L
    var hasPendingMessages = false
    @JvmField var draftText = ""
    @JvmField var imageIcon: Bitmap? = null

    val messages: MutableList<Message>
    @JvmField val searchMessageList: MutableList<Message>

    val lastDisplayableMessage: Message
        get() {
            synchronized(messages) {
                // With no messages, a placeholder status message is returned, dated at the later
                // of creation and the last history clear.
                val message = if (messages.size == 0) {
                    val msg = Message.createStatus(this, "")
                    msg.timeCreation = Math.max(created, lastClearHistory)
                    msg
                } else {
                    val last = messages[messages.size - 1]
                    // A trailing status or error entry is passed over in favour of the entry
                    // before it.
                    if ((last.isStatus || last.isError) && messages.size > 1) {
                        messages[messages.size - 2]
                    } else {
                        last
                    }
                }
                return message
            }
        }

    val latestMessage: Message
        get() {
            synchronized(messages) {
                val message = if (messages.size == 0) {
                    val msg = Message.createStatus(this, "")
                    msg.timeCreation = Math.max(created, lastClearHistory)
                    msg
                } else {
                    // Unlike lastDisplayableMessage, only a trailing status entry is passed over;
                    // an error entry is returned.
                    val last = messages[messages.size - 1]
                    if (last.isStatus && messages.size > 1) {
                        messages[messages.size - 2]
                    } else {
                        last
                    }
                }

                return message
            }
        }

    val displayName: String?
        get() {
            // Uses the contact cached by loadContact; until that runs, the name is resolved
            // through the roster on every call.
            val contact = mContact
            return if (contact == null) resolveDisplayName() else contact.displayName
        }

    constructor(
        id: Int,
        uuid: String,
        phoneNo: String,
        status: Int,
        seed: ByteArray,
        privateKey: ByteArray,
        publicKey: ByteArray,
        keyValidity: Long,
        muteTill: Long,
        created: Long,
        lastClearHistory: Long,
        lastSeen: Long,
        mode: Int,
        groupName: String,
        unreadCount: Int,
        isMute: Boolean,
        metaVersion: Int,
        unAckPrivateKey: ByteArray?,
        unAckPublicKey: ByteArray?,
        unAckSeed: ByteArray?,
        nextRetryAt: Long,
        retryCount: Long,
        hasPendingMessages: Boolean,
        draftText: String,
        imageIcon: Bitmap?,
        messages: MutableList<Message>,
        searchMessageList: MutableList<Message>
    ) {
        this.id = id
        this.uuid = uuid
        this.phoneNo = phoneNo
        this.status = status
        this.seed = seed
        this.privateKey = privateKey
        this.publicKey = publicKey
        this.keyValidity = keyValidity
        this.muteTill = muteTill
        this.created = created
        this.lastClearHistory = lastClearHistory
        this.lastSeen = lastSeen
        this.mode = mode
        this.groupName = groupName
        this.unreadCount = unreadCount
        this.isMute = isMute
        this.metaVersion = metaVersion
        this.unAckPrivateKey = unAckPrivateKey
        this.unAckPublicKey = unAckPublicKey
        this.unAckSeed = unAckSeed
        this.nextRetryAt = nextRetryAt
        this.retryCount = retryCount
        this.hasPendingMessages = hasPendingMessages
        this.draftText = draftText
        this.imageIcon = imageIcon
        this.messages = messages
        this.searchMessageList = searchMessageList
    }

    constructor() {
        messages = ArrayList()
        searchMessageList = ArrayList()
    }

    constructor(phoneNo: String?, mode: Int) : this() {
        // Each new conversation gets a random UUID and the current time as its creation time.
        this.uuid = (UUID.randomUUID()).toString()
        // A null phoneNo throws here.
        this.phoneNo = phoneNo!!
        this.status = STATUS_AVAILABLE
        this.created = System.currentTimeMillis()
        this.mode = mode
        this.muteTill = 0
    }

    /**
     * Returns the backing list itself, so the lock covers only the return; callers iterating it
     * must synchronize on it themselves.
     */
    fun getMessageList(): List<Message> {
        synchronized(messages) {
            return messages
        }
    }

    /**
     * Walks backward from the newest message and counts received messages, stopping at the first
     * received one with read > 0. Sent messages are skipped, not counted. For received messages
     * [read, unread, unread] the result is 2.
     */
    fun countUnread(): Int {
        synchronized(messages) {
            var count = 0
            run {
                var i = messages.size
                while (--i >= 0) {
                    val message = messages[i]
                    if (message.isReceived) {
                        if (message.read > 0) {
                            return count
                        }
                        ++count
                    }
                }
            }
            return count
        }
    }

    val isMultiMode: Boolean
        get() = mode == MODE_MULTI

    val isUpToDate: Boolean
        get() {
            // An empty conversation counts as up to date; otherwise only the newest message
            // decides.
            synchronized(messages) {
                if (messages.size == 0) return true
                val last = messages[messages.size - 1]
                return !(last.isReceived && last.read == 0)
            }
        }

    fun collectUnreadMessages(): List<Message> {
        val list = mutableListOf<Message>()
        synchronized(messages) {
            for (message in messages) {
                if (message.isReceived && message.read == 0) {
                    list.add(message)
                }
            }
        }
        return list
    }

    /**
     * Replaces the caller's list with the search results followed by the loaded messages. The
     * stable sort on a Boolean key moves name and group-name messages to the front, keeping the rest
     * in order. Example: [text1, text2, name] becomes [name, text1, text2].
     */
    fun collectSortedMessages(messages: MutableList<Message>) {
        synchronized(this.messages) {
            messages.clear()
            messages.addAll(searchMessageList)
            messages.addAll(this.messages)
            messages.sortBy {
                !(it.isName || it.isGroupName)
            }
        }
    }

    /**
     * Returns true only when the state actually changes, so callers can skip work for repeated
     * states.
     */
    fun updateIncomingChatState(state: ComposeState): Boolean {
        if (mIncomingChatState == state) {
            return false
        }
        mIncomingChatState = state
        return true
    }

    fun addMessage(message: Message) {
        synchronized(messages) { messages.add(message) }
    }

    fun replaceMessages(start: Int, messages: List<Message>) {
        synchronized(this.messages) {
            this.messages.subList(start, this.messages.size).clear()
            this.messages.addAll(start, messages)
        }
    }

    fun prependMessages(messages: List<Message>) {
        synchronized(this.messages) { this.messages.addAll(0, messages) }
    }

    fun cancelTransfers() {
        synchronized(this.messages) {
            for (message in this.messages) {
                // Messages without a transferable are skipped.
                message.transferable?.cancel()
            }
        }
    }

    /**
     * Removes the first equal entry from both the search list and the message list.
     */
    fun removeMessage(message: Message) {
        synchronized(this.messages) {
            this.searchMessageList.remove(message)
            this.messages.remove(message)
        }
    }

    /**
     * Returns the earliest match in list order; findLastMessageByUuid scans from the end for the
     * latest.
     */
    fun findFirstMessageByUuid(uuid: String): Message? {
        synchronized(messages) {
            return messages
                .filter {
                    uuid == it.uuid
                }
                .firstNotNullOfOrNull {
                    it
                }
        }
    }

    fun findLastMessageByUuid(uuid: String): Message? {
        synchronized(messages) {
            var i = messages.size
            while (--i >= 0) {
                val message = messages[i];
                if (uuid == message.uuid) {
                    return message;
                }
            }
            return null;
        }
    }

    /**
     * Caches the roster lookup in mContact; a null result clears any earlier cached contact.
     */
    fun loadContact(): Contact? {
        mContact = Account.instance.roster.findContact(phoneNo)
        return mContact
    }

    fun getInitials(): String {
        return if (mode == MODE_SINGLE) {
            // The initial is the first character of the contact's display name, or of phoneNo when
            // no contact is found.
            val contact = Account.instance.roster.findContact(phoneNo)
            val name = contact?.displayName ?: phoneNo
            name.take(1)
        } else {
            // Whitespace is removed before taking initials, so "Team A" becomes "TeamA" and yields
            // "Te". A one-character name yields that character, an empty name yields "".
            val name = groupName.replace("\\s+".toRegex(), "")
            if (name.length >= 2) {
                name.take(2)
            } else {
                name.take(1)
            }
        }
    }

    /**
     * Any mode other than MODE_SINGLE resolves to the group name.
     */
    fun resolveDisplayName(): String? {
        return if (mode == MODE_SINGLE) {
            // Falls back to phoneNo when the roster has no contact or the contact has no display
            // name.
            Account.instance.roster.findContact(phoneNo)?.displayName ?: phoneNo
        } else {
            groupName
        }
    }

    /**
     * Returns the first message, in list order, for which isError() is true, or null.
     */
    fun findFirstUnreadMessage(): Message? {
        var result: Message? = null
        synchronized(messages) {
            for (message in messages) {
                if (message.isError) {
                    result = message
                    break
                }
            }
        }

        return result
    }

    /**
     * The group detail is looked up with phoneNo as the key.
     */
    fun getGroupDetail(): GroupDetail? {
        return Account.instance.roster.getGroupDetail(phoneNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in CREATOR field for field; inserting,
     * removing or reordering a write shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(uuid)
        parcel.writeString(phoneNo)
        parcel.writeInt(status)
        parcel.writeByteArray(seed)
        parcel.writeByteArray(privateKey)
        parcel.writeByteArray(publicKey)
        parcel.writeLong(keyValidity)
        parcel.writeLong(muteTill)
        parcel.writeLong(created)
        parcel.writeLong(lastClearHistory)
        parcel.writeLong(lastSeen)
        parcel.writeInt(mode)
        parcel.writeString(groupName)
        parcel.writeInt(unreadCount)
        // The Boolean is stored as 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (isMute) 1 else 0)
        parcel.writeInt(metaVersion)
        parcel.writeByteArray(unAckPrivateKey)
        parcel.writeByteArray(unAckPublicKey)
        parcel.writeByteArray(unAckSeed)
        parcel.writeLong(nextRetryAt)
        parcel.writeLong(retryCount)
        parcel.writeInt(if (hasPendingMessages) 1 else 0)
        parcel.writeString(draftText)
        if (imageIcon != null) {
            parcel.writeInt(1)
            imageIcon!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(messages.size)

        for (message in messages) {
            message.writeToParcel(parcel, 0)
        }

        parcel.writeInt(searchMessageList.size)

        for (message in searchMessageList) {
            message.writeToParcel(parcel, 0)
        }
    }

    // Byte arrays are compared by reference here, while hashCode uses their content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Conversation) return false

        val that = other

        if (id != that.id) return false
        if (uuid != that.uuid) return false
        if (phoneNo != that.phoneNo) return false
        if (status != that.status) return false
        if (seed != that.seed) return false
        if (privateKey != that.privateKey) return false
        if (publicKey != that.publicKey) return false
        if (keyValidity != that.keyValidity) return false
        if (muteTill != that.muteTill) return false
        if (created != that.created) return false
        if (lastClearHistory != that.lastClearHistory) return false
        if (lastSeen != that.lastSeen) return false
        if (mode != that.mode) return false
        if (groupName != that.groupName) return false
        if (unreadCount != that.unreadCount) return false
        if (isMute != that.isMute) return false
        if (metaVersion != that.metaVersion) return false
        if (unAckPrivateKey != that.unAckPrivateKey) return false
        if (unAckPublicKey != that.unAckPublicKey) return false
        if (unAckSeed != that.unAckSeed) return false
        if (nextRetryAt != that.nextRetryAt) return false
        if (retryCount != that.retryCount) return false
        if (hasPendingMessages != that.hasPendingMessages) return false
        if (draftText != that.draftText) return false
        if (imageIcon != that.imageIcon) return false
        if (messages != that.messages) return false
        return searchMessageList == that.searchMessageList
    }

    override fun hashCode(): Int {
        var result = id
        // Each field is folded in with the usual multiplier 31.
        result = 31 * result + uuid.hashCode()
        result = 31 * result + phoneNo.hashCode()
        result = 31 * result + status
        // Arrays are hashed by content, and a null array contributes 0.
        result = 31 * result + seed.contentHashCode()
        result = 31 * result + privateKey.contentHashCode()
        result = 31 * result + publicKey.contentHashCode()
        result = 31 * result + keyValidity.hashCode()
        result = 31 * result + muteTill.hashCode()
        result = 31 * result + created.hashCode()
        result = 31 * result + lastClearHistory.hashCode()
        result = 31 * result + lastSeen.hashCode()
        result = 31 * result + mode
        result = 31 * result + groupName.hashCode()
        result = 31 * result + unreadCount
        result = 31 * result + (if (isMute) 1 else 0)
        result = 31 * result + metaVersion
        result = 31 * result + (unAckPrivateKey?.contentHashCode() ?: 0)
        result = 31 * result + (unAckPublicKey?.contentHashCode() ?: 0)
        result = 31 * result + (unAckSeed?.contentHashCode() ?: 0)
        result = 31 * result + nextRetryAt.hashCode()
        result = 31 * result + retryCount.hashCode()
        result = 31 * result + (if (hasPendingMessages) 1 else 0)
        result = 31 * result + draftText.hashCode()
        result = 31 * result + (imageIcon?.hashCode() ?: 0)
        result = 31 * result + messages.hashCode()
        result = 31 * result + searchMessageList.hashCode()
        return result
    }

    override fun toString(): String {
        return "Conversation(id=$id, uuid=$uuid, phoneNo=$phoneNo, status=$status, seed=***, privateKey=***, publicKey=${publicKey.contentToString()}, keyValidity=$keyValidity, muteTill=$muteTill, created=$created, lastClearHistory=$lastClearHistory, lastSeen=$lastSeen, mode=$mode, groupName=$groupName, unreadCount=$unreadCount, isMute=$isMute, metaVersion=$metaVersion, unAckPrivateKey=${if (unAckPrivateKey != null) "***" else "null"}, unAckPublicKey=${unAckPublicKey?.contentToString()}, unAckSeed=${if (unAckSeed != null) "***" else "null"}, nextRetryAt=$nextRetryAt, retryCount=$retryCount, hasPendingMessages=$hasPendingMessages, draftText=$draftText, imageIcon=$imageIcon, messages=$messages, searchMessageList=$searchMessageList)"
    }

    companion object {
        const val STATUS_AVAILABLE = 0
        const val STATUS_ARCHIVED = 1

        const val MODE_SINGLE = 0
        const val MODE_MULTI = 1
        @JvmField
        val CREATOR: Parcelable.Creator<Conversation> = object : Parcelable.Creator<Conversation> {
            override fun createFromParcel(parcelling: Parcel): Conversation {
                val id = parcelling.readInt()
                // The writer always writes non-null strings, so these reads are expected to return
                // non-null.
                val uuid = parcelling.readString()!!
                val phoneNo = parcelling.readString()!!
                val status = parcelling.readInt()
                val seed = parcelling.createByteArray()!!
                val privateKey = parcelling.createByteArray()!!
                val publicKey = parcelling.createByteArray()!!
                val keyValidity = parcelling.readLong()
                val muteTill = parcelling.readLong()
                val created = parcelling.readLong()
                val lastClearHistory = parcelling.readLong()
                val lastSeen = parcelling.readLong()
                val mode = parcelling.readInt()
                val groupName = parcelling.readString()!!
                val unreadCount = parcelling.readInt()
                val isMute = parcelling.readInt() != 0
                val metaVersion = parcelling.readInt()
                // createByteArray returns null for an array written as null, so these three keep
                // their nullability.
                val unAckPrivateKey = parcelling.createByteArray()
                val unAckPublicKey = parcelling.createByteArray()
                val unAckSeed = parcelling.createByteArray()
                val nextRetryAt = parcelling.readLong()
                val retryCount = parcelling.readLong()
                val hasPendingMessages = parcelling.readInt() != 0
                val draftText = parcelling.readString()!!
                // A leading 1 or 0 tells the reader whether a Bitmap follows, so a null icon costs
                // one int.
                val imageIcon = if (parcelling.readInt() != 0) Bitmap.CREATOR.createFromParcel(parcelling) else null
                // Each message list is written as its size followed by that many messages; a count
                // of zero yields an empty list.
                var messageCount = parcelling.readInt()
                val messages = ArrayList<Message>(messageCount)
                while (messageCount != 0) {
                    messages.add(Message.CREATOR.createFromParcel(parcelling))
                    messageCount--
                }
                var searchMessageCount = parcelling.readInt()
                val searchMessageList = ArrayList<Message>(searchMessageCount)
                while (searchMessageCount != 0) {
                    searchMessageList.add(Message.CREATOR.createFromParcel(parcelling))
                    searchMessageCount--
                }
                return Conversation(
                    id, uuid, phoneNo, status, seed, privateKey, publicKey, keyValidity, muteTill, created,
                    lastClearHistory, lastSeen, mode, groupName, unreadCount, isMute, metaVersion, unAckPrivateKey,
                    unAckPublicKey, unAckSeed, nextRetryAt, retryCount, hasPendingMessages, draftText, imageIcon,
                    messages, searchMessageList
                )
            }

            override fun newArray(size: Int): Array<Conversation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
