/*
 * Result of a link or relink operation: a success flag, an optional reason, muteTill, server
 * values and a bio.
 */
package com.gartanex.qtconnect.model

data class LinkRelinkSuccessModel(@JvmField var success: Boolean,
                                  @JvmField var reason: String?,
                                  var muteTill: String?,
                                  @JvmField var serverComponent: String?,
                                  @JvmField var authIdentitySign: String?,
                                  @JvmField var serverPublicKey: String?,
                                  @JvmField var bio: String?)
