/*
 * Holds a nullable identity key string together with its version number.
 */
package com.gartanex.qtconnect.model

data class IdentityKey(var identityKey: String?, var version: Int)
