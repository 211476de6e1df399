package com.gartanex.qtconnect.model.group

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can go in a Bundle; profileImageUrl is empty, never null.
 */
@Parcelize
data class GroupMentionsModel(
    @JvmField var name: String? = null,
    @JvmField var qtPin: String? = null,
    @JvmField var serverName: String? = null,
    var profileImageUrl: String = "",
    var participantStatus:Boolean=false
) : Parcelable {
    // Java callers reach these through accessors as well as through the fields.
    fun setName(value: String?) { name = value }
    fun setQtPin(value: String?) { qtPin = value }
    fun setServerName(value: String?) { serverName = value }
}
