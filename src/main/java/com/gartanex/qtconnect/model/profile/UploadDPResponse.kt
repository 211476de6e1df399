/*
 * Gson maps an upload reply into success, url, thumb and reason; data has no SerializedName, so
 * Gson matches it by field name.
 */
package com.gartanex.qtconnect.model.profile

import com.google.gson.annotations.SerializedName

data class UploadDPResponse(
    @SerializedName("success")
    var success: Boolean,
    @SerializedName("url")
    var url: String?,
    @SerializedName("thumb")
    var thumb: String?,
    @SerializedName("reason")
    var reason: String?,
    var data: ByteArray?
)
