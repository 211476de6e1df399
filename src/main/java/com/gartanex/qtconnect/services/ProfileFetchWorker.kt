/*
 * WorkManager worker that calls fetchContactProfile(null) on the running QTConnectService. It
 * succeeds only when the service exists and the call returns true, and otherwise asks WorkManager
 * to retry.
 */
package com.gartanex.qtconnect.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope

class ProfileFetchWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(
        appContext,
        workerParams
    ) {
    override suspend fun doWork(): Result = coroutineScope {
        val service = QTConnectService.getInstance()

        if (service != null && service.fetchContactProfile(null)) {
            Result.success()
        } else {
            Result.retry()
        }
    }

}
