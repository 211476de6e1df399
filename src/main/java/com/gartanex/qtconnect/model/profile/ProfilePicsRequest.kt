/*
 * Request body listing peers with the last update time known for each, serialized by Gson under
 * peer_ids.
 */
package com.gartanex.qtconnect.model.profile

import com.google.gson.annotations.SerializedName

data class ProfilePicsRequest(
    @SerializedName("peer_ids")
    var peerIds: List<PeerId>?
) {
    data class PeerId(
        @SerializedName("last_updated_at")
        val lastUpdatedAt: Long,
        @SerializedName("peer_id")
        val peerId: String
    )
}
