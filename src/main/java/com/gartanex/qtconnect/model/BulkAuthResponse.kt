/*
 * Reply to the bulk request: a success flag and one AmigoRequestResponseModel for each peer.
 */
package com.gartanex.qtconnect.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BulkAuthResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("peers_data")
    val peersData: List<AmigoRequestResponseModel>,
)
