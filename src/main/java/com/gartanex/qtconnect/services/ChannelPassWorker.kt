package com.gartanex.qtconnect.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Hands the channel pass sender job (the due requests are sent) to GroupDataService's thread and
 * reports success at once, so WorkManager never retries it.
 */
class ChannelPassWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        GroupDataService.instance.post(GroupDataServiceTask.cleanupTask)
        return Result.success()
    }

}
