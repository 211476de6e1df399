/*
 * Parses a Gson body shaped as identity_keys holding a list of identity_key and version pairs;
 * missing entry fields default to empty and 0.
 */
package com.gartanex.qtconnect.model.group

import com.google.gson.annotations.SerializedName

data class GroupsIdentitiesList(
    @SerializedName("identity_keys")
    var identityKeys: List<IdentityKey>
) {
    data class IdentityKey(
        @SerializedName("identity_key")
        var identityKey: String="",
        @SerializedName("version")
        var version: Int=0
    )
}
