/*
 * Request body that Gson writes under snake_case keys, with one PeersData entry for each peer.
 * @Keep stops code shrinking from removing or renaming these classes and fields.
 */
package com.gartanex.qtconnect.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BulkAuthRequest(
    @SerializedName("qt_pin")
    val qtPin: String,
    @SerializedName("auth_code")
    val authCode: String,
    @SerializedName("request_time")
    val requestTime: String,
    @SerializedName("peers_data")
    val peersData: List<PeersData>,
    @SerializedName("insecure_token")
    val insecureToken: String,
) {

    /**
     * Each entry pairs a peer's pin with its verify key and is sent under "peers_data".
     */
    @Keep
    data class PeersData(
        @SerializedName("amigo_request_verify_key")
        val amigoRequestVerifyKey: String,
        @SerializedName("peer_qt_pin")
        val peerQtPin: String,
    )
}
