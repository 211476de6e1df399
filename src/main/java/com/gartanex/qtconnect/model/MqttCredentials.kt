/*
 * Holds a numeric id, a private MQTT channel name and a key. Gson maps the channel from
 * private_channel, and the class is Parcelable so it can be passed between Android components.
 */
package com.gartanex.qtconnect.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import e.l.a.a.h.a

@SuppressLint("ParcelCreator")
open class MqttCredentials(
    @JvmField var id: Int = 1,
    @SerializedName("private_channel")
    @JvmField var privateChannel: String = "",
    @JvmField var mqttPrivateKey: String = ""
) : a(), Parcelable {

    companion object CREATOR : Parcelable.Creator<MqttCredentials> {
        override fun createFromParcel(parcel: Parcel): MqttCredentials {
            // Reads the fields in the order writeToParcel writes them: the int id, then the
            // channel, then the key. The !! throws if a null string was written for either field.
            return MqttCredentials(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MqttCredentials?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(privateChannel)
        parcel.writeString(mqttPrivateKey)
    }
}
