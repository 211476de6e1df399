/*
 * Maps a JSON reply with success, reason and current_version fields into a Kotlin object through
 * Gson.
 */
package com.gartanex.qtconnect.model.group

import com.google.gson.annotations.SerializedName

data class GroupMetaUploadErrorResponse(
    @SerializedName("success")
    var success: Boolean = false,
    @SerializedName("reason")
    var reason: String? = null,

    @SerializedName("current_version")
    var currentVersion: Int = 0
)
