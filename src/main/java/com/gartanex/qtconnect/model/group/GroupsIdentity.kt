/*
 * Gson maps a JSON object whose identity_keys array holds identity_key and version pairs onto
 * these two nested classes.
 */
package com.gartanex.qtconnect.model.group

import com.google.gson.annotations.SerializedName

data class GroupsIdentity (
    @SerializedName(value = "identity_keys")
    var identityKeys: MutableList<IdentityKey>? = null) {

    /**
     * Every parameter has a default, so a no-arg constructor exists and absent JSON fields stay an
     * empty string and 0.
     */
    data class IdentityKey(
        @SerializedName(value = "identity_key")
        var identityKey: String = "",
        @SerializedName(value = "version")
        var version: Int = 0)
}
