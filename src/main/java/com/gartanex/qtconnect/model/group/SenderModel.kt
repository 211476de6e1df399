package com.gartanex.qtconnect.model.group

/**
 * Both fields default, so SenderModel() has an empty name and server false.
 */
data class SenderModel(
    var name: String = "",
    var server: Boolean = false
)
