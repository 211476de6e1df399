/*
 * Holds enterprise policy limits and feature switches. Gson reads them from JSON through the
 * SerializedName keys, the class is stored as a persistent model, and it is passed between Android
 * components as a Parcelable. Every constructor parameter has a default, so Kotlin emits a
 * no-argument constructor and Gson leaves a field at its default when its key is absent.
 * writeToParcel and createFromParcel must list the ten fields in one order, with each Boolean
 * carried as an Int.
 */
package com.gartanex.qtconnect.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import app.eventbus.AppConfig
import com.raizlabs.android.dbflow.structure.BaseModel as PersistentModel
import com.google.gson.annotations.SerializedName

/**
 * id defaults to 1, and incorrectPinAttempt takes its default from AppConfig.maxRetries each time
 * an instance is constructed without that argument.
 */
@SuppressLint("ParcelCreator")
data class EnterpriseConfiguration(@JvmField var id: Int = 1,
                                   @SerializedName("maximum_characters_per_message")
                                   @JvmField var maxCharInMessage: Int = 20000,
                                   @SerializedName("maximum_file_size")
                                   @JvmField var maxFileSize: Int = 524288,
                                   @SerializedName("maximum_group_members")
                                   @JvmField var maxGroupSize: Int = 512,
                                   @SerializedName("store_one_to_one_files_on_server")
                                   @JvmField var isAllowPrivateFileOnServer: Boolean = false,
                                   @SerializedName("maximum_incorrect_pin_attempts")
                                   @JvmField var incorrectPinAttempt: Int = AppConfig.maxRetries,
                                   @SerializedName("allow_copy_text_to_clipboard")
                                   @JvmField var isAllowCopyToClipBoard: Boolean = false,
                                   @SerializedName("allow_sharing_files_to_external_applications")
                                   @JvmField var isExternalShareAllow: Boolean = true,
                                   @SerializedName("enable_lan_messaging")
                                   @JvmField var isLanMessagingE: Boolean = true,
                                   @SerializedName("allow_profile_picture")
                                   @JvmField var isProfilePictureAllow: Boolean = false
) : PersistentModel(), Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EnterpriseConfiguration> {
            override fun createFromParcel(parcel: Parcel): EnterpriseConfiguration {
                // Rebuilds the object in writeToParcel's order; any nonzero Int read in a Boolean
                // slot counts as true, so a written 1 gives true and 0 gives false.
                return EnterpriseConfiguration(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                )
            }

            // Required by Parcelable.Creator for typed arrays; every entry starts as null.
            override fun newArray(size: Int): Array<EnterpriseConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(maxCharInMessage)
        parcel.writeInt(maxFileSize)
        parcel.writeInt(maxGroupSize)
        // Booleans are written as 1 or 0 because createFromParcel reads them back with readInt()
        // != 0; changing the order or type on one side alone misreads every later field.
        parcel.writeInt(if (isAllowPrivateFileOnServer) 1 else 0)
        parcel.writeInt(incorrectPinAttempt)
        parcel.writeInt(if (isAllowCopyToClipBoard) 1 else 0)
        parcel.writeInt(if (isExternalShareAllow) 1 else 0)
        parcel.writeInt(if (isLanMessagingE) 1 else 0)
        parcel.writeInt(if (isProfilePictureAllow) 1 else 0)
    }
}
