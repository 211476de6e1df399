/*
 * Snapshot of a quoted message in a reply: ids, body, status, type, sender PIN, file name,
 * caption, parent message id and an optional thumbnail. It is Parcelable so it can travel in
 * Android bundles, and createFromParcel must read the fields in exactly the order writeToParcel
 * writes them. Two instances are equal whenever their uuid matches, whatever their other fields
 * hold.
 */
package com.gartanex.qtconnect.model

import android.os.Parcel
import android.os.Parcelable

import com.gartanex.qtconnect.model.group.SenderModel

import e.l.a.a.h.a

class QuotedMessage(
    @JvmField var id: Int = 0,
    @JvmField var uuid: String = "",
    @JvmField var conversationUuid: String? = null,
    @JvmField var body: String? = "",
    @JvmField var status: Int = 0,
    @JvmField var type: Int = 5,
    @JvmField var remoteQTPin: String? = null,
    @JvmField var fileName: String? = null,
    @JvmField var caption: String = "",
    @JvmField var parentMsgId: String? = null,//msgId
    @JvmField var thumbnail: ByteArray? = null,
    @JvmField var mBodyToDisplay: String? = ""
) : a(), Parcelable {
    // Java callers reach these through accessors as well as through the fields.
    fun setUuid(value: String) { uuid = value }
    fun setCaption(value: String) { caption = value }
    // Images and videos (file types 0 and 1), the quotes that carry a thumbnail
    val isMedia: Boolean get() = type == 0 || type == 1


    /**
     * Declared outside the constructor, so it is not parcelled and is not part of toString or
     * equals; it is null after createFromParcel.
     */
    @JvmField var senderModel: SenderModel? = null

    companion object CREATOR : Parcelable.Creator<QuotedMessage> {
        override fun createFromParcel(parcel: Parcel): QuotedMessage {
            // The field order here must match writeToParcel one for one, because adding a field to
            // only one side shifts every later read. uuid and caption use !! because their
            // properties are non-null.
            return QuotedMessage(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.createByteArray(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<QuotedMessage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Identity is the uuid alone, so two quotes with the same uuid but different bodies or
     * thumbnails compare equal, in line with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QuotedMessage

        if (uuid != other.uuid) return false

        return true
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    /**
     * The default type 5 and any other non-negative value pass; only negative values fail.
     */
    fun hasValidType(): Boolean {
        return type >= 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "QuotedMessage(id=$id, uuid=$uuid, conversationUuid=$conversationUuid, body=$body, status=$status, type=$type, remoteQTPin=$remoteQTPin, fileName=$fileName, caption=$caption, parentMsgId=$parentMsgId, thumbnail=${thumbnail.contentToString()}, mBodyToDisplay=$mBodyToDisplay)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(uuid)
        parcel.writeString(conversationUuid)
        parcel.writeString(body)
        parcel.writeInt(status)
        parcel.writeInt(type)
        parcel.writeString(remoteQTPin)
        parcel.writeString(fileName)
        parcel.writeString(caption)
        parcel.writeString(parentMsgId)
        // A null thumbnail is also written here, and createByteArray reads it back as null.
        parcel.writeByteArray(thumbnail)
        parcel.writeString(mBodyToDisplay)
    }
}
