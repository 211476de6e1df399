/*
 * Holds one message hit from a search, with every field defaulted so an empty instance can be
 * built and filled in later.
 */
package com.gartanex.qtconnect.model.search

import com.gartanex.qtconnect.model.Conversation

data class MessageResult(
    @JvmField var messageId: Int = 0,
    var uuid: String = "",
    var conversationUuid: String = "",
    var body: String = "",
    var timeCreation: Long = 0,
    var conversation: Conversation? = null,
    var remoteQTPin: String = "", var query: String = ""
)
