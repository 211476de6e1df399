package com.gartanex.qtconnect.model.profile

import com.google.gson.annotations.SerializedName

/**
 * Both bio and reason are nullable, so check each before use.
 */
data class UpdateBioResponse(
    @SerializedName("success")
    var success: Boolean,
    @SerializedName("bio")
    var bio: String?,
    @SerializedName("reason")
    var reason: String?
)
