/*
 * Declares a WorkManager job that logs a start message through c_2.a.e, then returns success from
 * the IO dispatcher.
 */
package com.gartanex.qtconnect.workmanger

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import oa.c_2

class SendAddressUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result  {
        // The message is sent before the dispatcher switch, on the CoroutineWorker's default
        // dispatcher.
        c_2.a.e("Start send address update worker")
        return   withContext(Dispatchers.IO) {
            // indicate whether the work finished successfully with the Result
            Result.success()
        }

    }

}
