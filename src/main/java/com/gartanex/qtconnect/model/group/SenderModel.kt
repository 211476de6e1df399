package com.gartanex.qtconnect.model.group

/**
 * Both fields default, so SenderModel() has an empty name and server false.
 */
data class SenderModel(
    @JvmField var name: String = "",
    @JvmField var server: Boolean = false
) {
    // Java callers reach these through accessors as well as through the fields.
    fun setName(value: String) { name = value }
    fun setServer(value: Boolean) { server = value }
}
