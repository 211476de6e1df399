/*
 * Processes the friend request queue through the service's message service and maps its Boolean
 * result to success or failure. A missing service or message service also yields failure, which
 * WorkManager does not retry.
 */
package com.gartanex.qtconnect.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope

class FriendRequestWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = coroutineScope {
        val qtConnectService = QTConnectService.getInstance()
        if (qtConnectService != null) {
            val messageService = qtConnectService.messageService
            if (messageService != null) {
                return@coroutineScope if (messageService.processFriendRequestQueue(true)) Result.success() else Result.failure()
            }
        }
        Result.failure()
    }
}
