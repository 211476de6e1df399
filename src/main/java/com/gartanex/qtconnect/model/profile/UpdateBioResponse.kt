/*
 * Gson target for a bio-update reply: a success flag, the resulting bio and a reason string.
 */
package com.gartanex.qtconnect.model.profile

import com.google.gson.annotations.SerializedName

data class UpdateBioResponse(
    @SerializedName("success")
    @JvmField var success: Boolean,
    @SerializedName("bio")
    @JvmField var bio: String?,
    @SerializedName("reason")
    @JvmField var reason: String?
)
