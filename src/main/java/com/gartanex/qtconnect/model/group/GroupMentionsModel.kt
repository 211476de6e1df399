package com.gartanex.qtconnect.model.group

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can go in a Bundle; profileImageUrl is empty, never null.
 */
@Parcelize
data class GroupMentionsModel(
    var name: String? = null,
    var qtPin: String? = null,
    var serverName: String? = null,
    var profileImageUrl: String = "",
    var participantStatus:Boolean=false
) : Parcelable
