/*
 * Persistent, parcelable record of one encryption key, tagged with a qtPin, a key id, a key type
 * and a status whose values come from the companion constants. Instances move between Android
 * components through writeToParcel and CREATOR.createFromParcel, which must handle the seven
 * fields in the same order. The explicit getters and setters give Java callers method access next
 * to the public fields.
 */
package com.gartanex.qtconnect.model

import android.os.Parcel
import android.os.Parcelable
import com.raizlabs.android.dbflow.structure.BaseModel as PersistentModel

class EncryptionKey(
        @JvmField var id: Int = 0,
        @JvmField var qtPin: String = "",
        @JvmField var keyId: Int = 0,
        @JvmField var keyType: Int = 0,
        @JvmField var publicKey: ByteArray = ByteArray(32),
        @JvmField var privateKey: ByteArray? = null,
        @JvmField var status: Int = 0
) : PersistentModel(), Parcelable {
    // Java callers reach these through accessors as well as through the fields.
    fun setQtPin(value: String) { qtPin = value }
    fun setPublicKey(value: ByteArray) { publicKey = value }
    fun getPublicKey() = publicKey
    fun getPrivateKey() = privateKey
    fun getStatus() = status
    fun setStatus(value: Int) { status = value }

    companion object {
        const val KEY_STATUS_PENDING = 0
        const val KEY_STATUS_IN_USED = 1
        const val KEY_STATUS_EXPIRED = 2
        const val KEY_TYPE_MY_KEY = 0
        const val KEY_TYPE_PEER_KEY = 1
        @JvmField
        val CREATOR = object : Parcelable.Creator<EncryptionKey> {
            override fun createFromParcel(parcel: Parcel): EncryptionKey {
                // Reads in the order writeToParcel writes: id, qtPin, keyId, keyType, publicKey,
                // privateKey, status. A null privateKey round-trips as null, and qtPin and
                // publicKey are non-null types when written, so the !! assertions hold for parcels
                // written by this class.
                return EncryptionKey(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.createByteArray()!!,
                        parcel.createByteArray(),
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<EncryptionKey?> {
                return arrayOfNulls(size)
            }
        }
    }

    /** Marks values of [status]. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class KeyStatus

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(qtPin)
        parcel.writeInt(keyId)
        parcel.writeInt(keyType)
        parcel.writeByteArray(publicKey)
        parcel.writeByteArray(privateKey)
        parcel.writeInt(status)
    }
}
