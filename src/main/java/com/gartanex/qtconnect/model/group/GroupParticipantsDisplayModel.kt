package com.gartanex.qtconnect.model.group

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable display row; profileUrl is empty, not null, when no image is known.
 */
@Parcelize
data class GroupParticipantsDisplayModel(
    var name: String? = null,
    var qtPin: String? = null,
    var profileUrl: String = "",
    var admin: Boolean = false,
    var serverName: String? = null,
    var memberPublicKey: String? = null,
    var hasPending: Boolean = false
) : Parcelable
