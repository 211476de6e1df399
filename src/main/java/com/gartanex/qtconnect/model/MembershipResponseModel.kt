/*
 * Gson-mapped membership reply giving a success flag, the current, latest and updated key
 * versions, a duplicate flag and an optional latest certificate as a KeyValueBlock.
 */
package com.gartanex.qtconnect.model

import app.wire.packet.KeyValueBlock
import com.google.gson.annotations.SerializedName

/**
 * Because success has no default, Kotlin emits no no-argument constructor for this class; success
 * is read from JSON under its own name.
 */
data class MembershipResponseModel(var success: Boolean,

                                   @SerializedName("current_version")
                                   var currentVersion: Int? = null,

                                   @SerializedName("latest_version")
                                   var latestVersion: Int? = null,

                                   @SerializedName("updated_key_version")
                                   var updateKeyVersion: Int? = null,

                                   @SerializedName("duplicate")
                                   var duplicate: Boolean = false,

                                   @SerializedName("latest_certificate")
                                   var latestCertificate: KeyValueBlock? = null)
