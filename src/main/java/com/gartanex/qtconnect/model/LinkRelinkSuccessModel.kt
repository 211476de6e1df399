package com.gartanex.qtconnect.model

/**
 * Result of a link or relink; every field but success may be null.
 */
data class LinkRelinkSuccessModel(var success: Boolean,
                                  var reason: String?,
                                  var muteTill: String?,
                                  var serverComponent: String?,
                                  var authIdentitySign: String?,
                                  var serverPublicKey: String?,
                                  var bio: String?)
