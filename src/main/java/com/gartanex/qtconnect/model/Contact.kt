/*
 * Holds one contact: its identifiers, key material taken from peer certificate blocks, roster
 * status, retry bookkeeping and presence. The numeric codes in Status drive the derived flags such
 * as isInRoster, isInProgress and isPushable, and updatePeerSignatureCert refreshes commonID,
 * commonKey and commonVerifier together from one certificate. Parcelling goes through
 * writeToParcel and CREATOR, which must handle the same fields in the same order. Only qtPin,
 * contactName and status carry @Expose, so a Gson instance that excludes unexposed fields
 * serializes just those three.
 */
package com.gartanex.qtconnect.model

import android.os.Parcel
import android.os.Parcelable
import app.wire.packet.InfoBlock
import app.wire.packet.KeyValueBlock
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import e.l.a.a.h.a
import java.nio.ByteBuffer

data class Contact(
    @Expose @SerializedName("qtPin") @JvmField var qtPin: String = "",
    @Expose @SerializedName("contactName") @JvmField var contactName: String = "",
    @JvmField var inwardId: Long = 0,
    @JvmField var outwardId: Long = 0,
    @JvmField var commonID: Long = 0,
    @JvmField var commonKey: ByteArray? = null,
    @JvmField var commonVerifier: ByteArray? = null,
    @JvmField var amigoSigningSeed: ByteArray? = null,
    @JvmField var peerAmigoToken: ByteArray? = null,
    @JvmField var peerAmigoVerifier: ByteArray? = null,
    @JvmField var uniqueFriendId: String? = null,
    @JvmField var privateChannel: String? = null,
    @JvmField var publicChannel: String? = null,
    @Expose @SerializedName("status") @JvmField var status: Int = Status.NONE,
    @JvmField var lastSeen: Long = 0,
    @JvmField var amigoRequestAuthCerf: KeyValueBlock? = null,
    @JvmField var currentPeerSignatureCert: KeyValueBlock? = null,
    @JvmField var nextPeerSignatureCert: KeyValueBlock? = null,
    @JvmField var extendedAddressCard: InfoBlock = InfoBlock(51),
    @JvmField var canChatError: Int = 0,
    @JvmField var peerName: String = "",
    @JvmField var organizationName: String = "",
    @JvmField var isKeyChainPull: Boolean = false,
    @JvmField var retryCount: Long = 8,
    @JvmField var keyChainRetryCount: Long = 1,
    @JvmField var deliveryStatus: Int = 0,
    @JvmField var profileImageUrl: String = "",
    @JvmField var profileImageLastFetchTime: Long = 0,
    var nextRetryAt: Long = 0,
    var nextKeyChainPullRetryAt: Long = 0,
    @JvmField var isForced: Boolean = false,
    @JvmField var presence: Int = Presence.OFFLINE,
) : a(), Parcelable {
    // Java callers reach these through accessors as well as through the fields.
    fun setQtPin(value: String) { qtPin = value }
    fun setProfileImageUrl(value: String) { profileImageUrl = value }
    fun setPeerName(value: String) { peerName = value }
    fun setOrganizationName(value: String) { organizationName = value }
    fun setExtendedAddressCard(value: InfoBlock) { extendedAddressCard = value }
    fun setContactName(value: String) { contactName = value }
    fun getQtPin() = qtPin
    fun getInwardId() = inwardId
    fun getOutwardId() = outwardId
    fun getStatus() = status
    fun setStatus(value: Int) { status = value }

    // Only negative error codes count, so RESET_KEY, KEYS_EXPIRED and RESET_SESSION make this
    // true, while positive codes such as FAILED do not.
    val isChatError: Boolean
        get() = canChatError < 0

    val isInRoster: Boolean
        get() = status == Status.IN_ROSTER

    // The range 0 until 5 covers NONE through DIRTY_DELETE; deleted states (negative), IN_ROSTER
    // and RE_VERIFICATION_REQUIRED all fall outside it.
    val isInProgress: Boolean
        get() = status in Status.NONE until Status.IN_ROSTER

    val isDeleted: Boolean
        get() = status == Status.DELETED

    val isDeletedByAmigo: Boolean
        get() = status == Status.DELETED_BY_AMIGO

    // True only for NONE, DIRTY_IN_ROSTER and RE_VERIFICATION_REQUIRED.
    val isPushable: Boolean
        get() = (status == Status.NONE || status == Status.DIRTY_IN_ROSTER || status == Status.RE_VERIFICATION_REQUIRED)
                && status != Status.DELETED_BY_AMIGO

    // Replaces the stored certificate and the three values copied from it as one step, so the ID,
    // key and verifier always come from the same certificate.
    fun updatePeerSignatureCert(currentPeerSignatureCert: KeyValueBlock) {
        // An empty certificate is ignored and leaves every earlier value in place.
        if (currentPeerSignatureCert.hashMapData.size == 0) {
            return
        }
        this.currentPeerSignatureCert = currentPeerSignatureCert
        // ByteBuffer reads big-endian by default, so the first eight bytes of the "I" entry become
        // commonID; the entry must hold at least eight bytes.
        val idBuffer: ByteBuffer = ByteBuffer.wrap(currentPeerSignatureCert.hashMapData["I"]);
        this.commonID = idBuffer.getLong()
        this.commonKey = currentPeerSignatureCert.hashMapData["E"]
        this.commonVerifier = currentPeerSignatureCert.hashMapData["V"]
    }

    // Returns true only when the value actually changed, so callers can skip further work when a
    // repeated presence update arrives.
    fun updatePresence(value: Int): Boolean {
        if (presence != value) {
            this.presence = value
            return true
        }
        return false
    }

    // Negative codes mark deletions, 0 to 4 are in-progress states, 5 means in roster and 6 asks
    // for re-verification; the range checks above depend on this ordering.
    object Status {
        const val DELETED = -1
        const val DELETED_BY_AMIGO = -2
        const val NONE = 0
        const val PENDING_SUBSCRIPTION_REQUEST = 1
        const val DIRTY_PUSH = 2
        const val DIRTY_IN_ROSTER = 3
        const val DIRTY_DELETE = 4
        const val IN_ROSTER = 5
        const val RE_VERIFICATION_REQUIRED = 6
    }

    // Values for canChatError; the sign matters, because isChatError treats only negative codes as
    // errors.
    object Error {
        const val FAILED = 5
        const val CONTACT_NOT_FOUND = 8
        const val LATEST_KEYS_NOT_AVAILABLE = 9
        const val RESET_KEY = -3
        const val KEYS_EXPIRED = -2
        const val RESET_SESSION = -1
        const val NONE = 0
        const val PHONE_NO_EMPTY = 1
        const val NAME_EMPTY = 2
        const val NAME_ALREADY_EXIST = 3
        const val CONTACT_ALREADY_EXIST = 4
        const val OWN_QT_PIN = 6
    }

    object PacketDelivery {
        const val FAILED = 0
        const val SUCCESS = 1
    }

    object Presence {
        const val AVAILABLE = 1
        const val ONLINE = 2
        const val OFFLINE = 3
    }

    companion object {
        const val QT_PIN = "QT_PIN"

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
         * one place without the other shifts every later value.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Contact> = object : Parcelable.Creator<Contact> {
            // Non-null strings fall back to "" when null was written, certificates come back as
            // null when a null array was written, booleans are decoded from 1/0, and the `!!` on
            // the card assumes a non-null array sits at that position.
            override fun createFromParcel(source: Parcel) =
                Contact(
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.createByteArray(),
                    source.createByteArray(),
                    source.createByteArray(),
                    source.createByteArray(),
                    source.createByteArray(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readLong(),
                    source.createByteArray()?.let { KeyValueBlock(it) },
                    source.createByteArray()?.let { KeyValueBlock(it) },
                    source.createByteArray()?.let { KeyValueBlock(it) },
                    InfoBlock(51).apply { parseRecords(source.createByteArray()!!, true) },
                    source.readInt(),
                    source.readString() ?: "",
                    source.readString() ?: "",
                    (1 == source.readInt()),
                    source.readLong(),
                    source.readLong(),
                    source.readInt(),
                    source.readString() ?: "",
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    (1 == source.readInt()),
                    source.readInt(),
                )

            // Required by the Parcelable contract for building typed arrays.
            override fun newArray(size: Int) = arrayOfNulls<Contact>(size)
        }
    }

    fun hasStatus(status: Int):Boolean {
        return this.status == status
    }

    // Left-pads the pin with zeros to ten digits
    fun getFullQtPin(): String{
        return "0000000000".substring(qtPin.length).plus(qtPin)
    }

    // Falls back to "#" only when both contactName and peerName are empty; for example, an empty
    // contactName and a peerName of "abc" give "a".
    val initial: String get() {
        return if (displayName.isEmpty()) "#" else displayName.substring(0, 1)
    }

    // A locally set contactName takes priority over the peer's own name.
    val displayName: String get() {
        return if (contactName.isEmpty()) peerName else contactName
    }

    // Returns only the card's header bytes, not the full serialized card that writeToParcel
    // stores.
    fun getExtendedAddressBytes(): ByteArray {
        return extendedAddressCard.header.bytes
    }

    // Zero means the parcel holds no file descriptors.
    override fun describeContents() = 0

    // The nullable certificate blocks are written as null arrays when absent, which CREATOR turns
    // back into null.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(qtPin)
        writeString(contactName)
        writeLong(inwardId)
        writeLong(outwardId)
        writeLong(commonID)
        writeByteArray(commonKey)
        writeByteArray(commonVerifier)
        writeByteArray(amigoSigningSeed)
        writeByteArray(peerAmigoToken)
        writeByteArray(peerAmigoVerifier)
        writeString(uniqueFriendId)
        writeString(privateChannel)
        writeString(publicChannel)
        writeInt(status)
        writeLong(lastSeen)
        writeByteArray(amigoRequestAuthCerf?.toBytes())
        writeByteArray(currentPeerSignatureCert?.toBytes())
        writeByteArray(nextPeerSignatureCert?.toBytes())
        writeByteArray(extendedAddressCard.serialize())
        writeInt(canChatError)
        writeString(peerName)
        writeString(organizationName)
        // Booleans are stored as 1 or 0 ints, matching the `1 == readInt()` checks in CREATOR.
        writeInt(if (isKeyChainPull) 1 else 0)
        writeLong(retryCount)
        writeLong(keyChainRetryCount)
        writeInt(deliveryStatus)
        writeString(profileImageUrl)
        writeLong(profileImageLastFetchTime)
        writeLong(nextRetryAt)
        writeLong(nextKeyChainPullRetryAt)
        writeInt(if (isForced) 1 else 0)
        writeInt(presence)
    }
}
