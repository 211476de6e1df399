package com.gartanex.qtconnect.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A span of a message body: spanIndexs holds its start and end, spanType says what it marks
 * ("q" a mention of qtPin, "b" bold).
 */
class SpanIndex(
    @JvmField var qtPin: String?,
    @JvmField var spanIndexs: IntArray,
    @JvmField var spanType: String?,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qtPin)
        parcel.writeIntArray(spanIndexs)
        parcel.writeString(spanType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpanIndex> = object : Parcelable.Creator<SpanIndex> {
            override fun createFromParcel(parcel: Parcel) =
                SpanIndex(parcel.readString(), parcel.createIntArray() ?: IntArray(2), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<SpanIndex>(size)
        }
    }
}
