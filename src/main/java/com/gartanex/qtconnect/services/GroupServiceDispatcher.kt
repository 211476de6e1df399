/*
 * Runs one GroupService step on the handler thread: action 0 checks how long the account was
 * offline, 1 retries pending group sends, and any other value throws.
 */
package com.gartanex.qtconnect.services

internal class GroupServiceDispatcher(
    private val action: Int,
    private val service: Any
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                (service as GroupService).checkLastOnline()
                return
            }
            1 -> {
                (service as GroupService).processPendingMessagesAndGroupMetaData()
                return
            }
            else -> throw NullPointerException()
        }
    }
}
