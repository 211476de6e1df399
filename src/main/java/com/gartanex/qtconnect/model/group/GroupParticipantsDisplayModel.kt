/*
 * Parcelable display data for one participant row, so it can be passed through an Intent or Bundle
 * between screens.
 */
package com.gartanex.qtconnect.model.group

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GroupParticipantsDisplayModel(
    @JvmField var name: String? = null,
    @JvmField var qtPin: String? = null,
    @JvmField var profileUrl: String = "",
    @JvmField var admin: Boolean = false,
    @JvmField var serverName: String? = null,
    @JvmField var memberPublicKey: String? = null,
    @JvmField var hasPending: Boolean = false
) : Parcelable
