/*
 * Describes one entry in the call history, with int codes for direction, type and status. It is
 * Parcelable so it can travel in a Parcel. writeToParcel and Creator.createFromParcel must keep
 * the same field order. Equality and hashing cover all nine fields.
 */
package com.gartanex.qtconnect.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import e.l.a.a.h.a

/**
 * The CREATOR field is supplied through the companion object further down.
 */
@SuppressLint("ParcelCreator")
class CallLog(
    @JvmField var callId: String?,
    @JvmField var contactName: String?,
    @JvmField var qtPin: String?,
    @JvmField var callDirection: Int,
    @JvmField var callType: Int,
    @JvmField var startTime: Long,
    @JvmField var connectedTime: Long,
    @JvmField var callDuration: String,
    @JvmField var callStatus: Int,
) : a(), Parcelable {
    // Java callers reach these through accessors as well as through the fields.
    fun setCallDuration(value: String) { callDuration = value }
    fun getConnectedTime(): Long = connectedTime
    fun setCallStatus(value: Int) { callStatus = value }

    /**
     * Gives null strings, an empty duration and zeros, so callStatus reads as CANCELLED and
     * callType as AUDIO.
     */
    constructor() : this(null, null, null, 0, 0, 0, 0, "", 0)

    /**
     * Codes stored in callStatus. The values 2 and 3 are not defined here.
     */
    object CallLogStatus {
        const val CANCELLED = 0
        const val DECLINE = 1
        const val DIALED = 4
        const val ANSWERED = 5
        const val MISSED = 6

    }

    /**
     * Codes stored in callType.
     */
    object CallType {
        const val AUDIO = 0
        const val VIDEO = 1
    }

    /**
     * Compares every field, including the mutable ones, so changing a field after the object is
     * put into a HashSet changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallLog) return false

        if (callId != other.callId) return false
        if (contactName != other.contactName) return false
        if (qtPin != other.qtPin) return false
        if (callDirection != other.callDirection) return false
        if (callType != other.callType) return false
        if (startTime != other.startTime) return false
        if (connectedTime != other.connectedTime) return false
        if (callDuration != other.callDuration) return false
        if (callStatus != other.callStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = callId?.hashCode() ?: 0
        result = 31 * result + (contactName?.hashCode() ?: 0)
        result = 31 * result + (qtPin?.hashCode() ?: 0)
        result = 31 * result + callDirection
        result = 31 * result + callType
        // Long.hashCode XORs the high and low 32 bits, so 5L gives 5.
        result = 31 * result + startTime.hashCode()
        result = 31 * result + connectedTime.hashCode()
        result = 31 * result + callDuration.hashCode()
        result = 31 * result + callStatus
        return result
    }

    override fun toString(): String {
        return "CallLog(callId=$callId, contactName=$contactName, qtPin=$qtPin, " +
            "callDirection=$callDirection, callType=$callType, startTime=$startTime, " +
            "connectedTime=$connectedTime, callDuration=$callDuration, callStatus=$callStatus)"
    }

    /**
     * Order is three strings, two ints, two longs, a string, then an int. Any change here must be
     * matched in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callId)
        parcel.writeString(contactName)
        parcel.writeString(qtPin)
        parcel.writeInt(callDirection)
        parcel.writeInt(callType)
        parcel.writeLong(startTime)
        parcel.writeLong(connectedTime)
        parcel.writeString(callDuration)
        parcel.writeInt(callStatus)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CallLog> {
        // Reads the fields in the order written by writeToParcel
        override fun createFromParcel(parcel: Parcel): CallLog {
            // callDuration is read with !!, so a parcel holding null in that slot throws
            // NullPointerException. writeToParcel always writes a non-null value there.
            return CallLog(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
            )
        }

        /**
         * The returned array is all nulls until the caller fills it.
         */
        override fun newArray(size: Int): Array<CallLog?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallLog> = Creator()
    }
}
