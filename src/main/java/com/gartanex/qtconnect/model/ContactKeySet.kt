/*
 * A DBFlow table row, keyed by qtPin, that stores a contact's key list as a JSON string. getKeySet
 * decodes that string with Gson into ContactKey objects on each call. The row can also travel
 * through a Parcel; writeToParcel and Creator.createFromParcel must keep the same field order, pin
 * first and then key data.
 */
package com.gartanex.qtconnect.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.structure.BaseModel
import keys.ContactKey

@com.raizlabs.android.dbflow.annotation.Table(database = AppDatabase::class)
data class ContactKeySet constructor(

        @PrimaryKey
        @Column
        var qtPin: String,

        @Column
        var keySetData: String?
) : BaseModel(), Parcelable {

    private val gson = Gson()

    /**
     * The no-argument form gives an empty pin and null key data.
     */
    constructor() : this("", null)

    fun getKeySet(): ArrayList<ContactKey> {
        // Gson returns null for null keySetData, so the elvis turns a missing key set into an
        // empty list.
        return gson.fromJson<ArrayList<ContactKey>>(keySetData, object : TypeToken<ArrayList<ContactKey>>() {}.type)
                ?: ArrayList()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qtPin)
        parcel.writeString(keySetData)
    }

    class Creator : Parcelable.Creator<ContactKeySet> {
        override fun createFromParcel(parcel: Parcel): ContactKeySet {
            return ContactKeySet(
                    parcel.readString()!!,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<ContactKeySet?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactKeySet> = Creator()
    }

}
