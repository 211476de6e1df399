package com.gartanex.qtconnect.model.profile

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ProfilePicResponse(
    @SerializedName("peers_data")
    var peersData: ArrayList<PeersData>?,
    @SerializedName("success")
    var success: Boolean
) {
    /**
     * Each entry carries its own success and reason for that peer, separate from the top-level
     * success flag.
     */
    data class PeersData(
        @SerializedName("dp_changed")
        var dpChanged: Boolean,
        @SerializedName("dp_normal_url")
        var dpNormalUrl: String?,
        @SerializedName("last_updated_at")
        var lastUpdatedAt: Long,
        @SerializedName("peer_id")
        var peerId: String?,
        @SerializedName("success")
        var success: Boolean,
        @SerializedName("thumb")
        var thumb: String?,
        @SerializedName("reason")
        var reason: String?
    )
}
