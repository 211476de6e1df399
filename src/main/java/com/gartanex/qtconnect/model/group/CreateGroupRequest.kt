/*
 * Immutable request body that sends an identity key, a format version and a routing key under the
 * JSON names given by SerializedName.
 */
package com.gartanex.qtconnect.model.group

import com.google.gson.annotations.SerializedName

data class CreateGroupRequest(
		@field:SerializedName("identity_key")
		val identityKey : String,
		@field:SerializedName("format_version")
		val formatVersion: Int,
		@field:SerializedName("routing_key")
		val routingKey : String
	)
