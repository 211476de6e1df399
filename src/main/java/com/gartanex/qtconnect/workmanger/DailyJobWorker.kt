/*
 * Declares a WorkManager job that moves to the IO dispatcher and reports success without doing any
 * other work.
 */
package com.gartanex.qtconnect.workmanger

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DailyJobWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * withContext returns its block's last value, so Result.success() becomes doWork's result.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
            // indicate whether the work finished successfully with the Result
            Result.success()
        }

}
