/*
 * Bundles a query with its matching contacts, conversations and messages.
 */
package com.gartanex.qtconnect.model.search

import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Conversation

class SearchResult(
    val query: String,
    val contacts: List<Contact>,
    val conversations: List<Conversation>,
    val messages: List<MessageResult>
) {
    /**
     * Sum of the three list sizes, recomputed on each read; 2+1+5 gives 8.
     */
    val totalCount: Int
        get() = contacts.size + conversations.size + messages.size
}
