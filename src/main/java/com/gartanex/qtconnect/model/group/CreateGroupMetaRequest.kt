/*
 * Immutable request body whose JSON names come from the SerializedName values. platform defaults
 * to Android and disableAdminVerification to false, so Kotlin callers may leave both out.
 */
package com.gartanex.qtconnect.model.group

import com.google.gson.annotations.SerializedName

data class CreateGroupMetaRequest(

	@SerializedName("identity_key")
	val identityKey: String,

	@SerializedName("version")
	val version: Int,

	@SerializedName("format_version")
	val formatVersion: Int,

	@SerializedName("blob")
	val blob: String,

	@SerializedName("app_version")
	val appVersion: Int,

	@SerializedName("platform")
	val platform: String = "Android",

	@SerializedName("disable_admin_verification")
	val disableAdminVerification : Boolean = false)
