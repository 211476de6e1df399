/*
 * Declares a WorkManager job that logs a start message through c_2.a.e and then reports success.
 */
package com.gartanex.qtconnect.workmanger

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import kotlinx.coroutines.coroutineScope

import oa.c_2

class ProfileFetchWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        c_2.a.e("Start profile fetch worker")
        // coroutineScope keeps the CoroutineWorker's own dispatcher rather than switching to IO,
        // and returns its block's value, Result.success().
        return coroutineScope {
            // indicate whether the work finished successfully with the Result
            Result.success()
        }


    }

}
