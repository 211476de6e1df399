/*
 * Gson maps a profile-picture reply into this holder: an overall success flag and an optional list
 * of per-peer entries.
 */
package com.gartanex.qtconnect.model.profile

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ProfilePicResponse(
    @SerializedName("peers_data")
    @JvmField var peersData: ArrayList<PeersData>?,
    @SerializedName("success")
    @JvmField var success: Boolean
) {
    /**
     * Each peer entry has its own success and reason, independent of the outer success flag.
     */
    data class PeersData(
        @SerializedName("dp_changed")
        @JvmField var dpChanged: Boolean,
        @SerializedName("dp_normal_url")
        @JvmField var dpNormalUrl: String?,
        @SerializedName("last_updated_at")
        var lastUpdatedAt: Long,
        @SerializedName("peer_id")
        @JvmField var peerId: String?,
        @SerializedName("success")
        @JvmField var success: Boolean,
        @SerializedName("thumb")
        var thumb: String?,
        @SerializedName("reason")
        @JvmField var reason: String?
    )
}
