/*
 * Searches conversations and contacts for one query string and hands a single SearchResult to the
 * callback. Two coroutines started in the given scope each fill their own list. The result is
 * built only after awaitAll returns, so the listener never sees partly filled lists.
 */
package app.service

import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.model.search.MessageResult
import com.gartanex.qtconnect.model.search.SearchResult
import com.gartanex.qtconnect.services.GroupService
import app.listener.search.SearchResultListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class GroupSearchCoroutine(private val service: GroupService, private val conversations: List<Conversation>, private val query: String, private val contacts: List<Contact>, private val callback: SearchResultListener) {

    suspend fun searchQuery(scope: CoroutineScope) {
        val directConvs: MutableList<Conversation> = ArrayList()
        val contactsResult: MutableList<Contact> = ArrayList()
        val groupsResult: MutableList<MessageResult> = ArrayList()

        val s = query

        // Conversations and contacts are matched in parallel
        val jobs = listOf(
            scope.async {
                for (c in conversations) {
                    // Each conversation is matched through the service by its resolved display
                    // name.
                    if (service.matchesDisplayName(c.resolveDisplayName()!!, s)) {
                        directConvs.add(c)
                    }
                }
            },
            scope.async {
                val local = contacts
                for (c in local) {
                    // Contacts whose status is -1 never appear in the results, whatever the query.
                    if (c.status == -1) continue
                    if (service.matchesContact(c, s)) {
                        contactsResult.add(c)
                    }
                }
            }
        )

        // awaitAll rethrows the first job's failure, and in that case onSearchResult is not
        // called.
        jobs.awaitAll()

        val chatsResult: List<Conversation> = directConvs
        val groupResult: List<MessageResult> = groupsResult
        val results = SearchResult(s, contactsResult, chatsResult, groupResult)

        callback.onSearchResult(results)
    }
}
