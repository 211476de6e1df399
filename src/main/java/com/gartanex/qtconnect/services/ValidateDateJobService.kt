/*
 * Checks whether the device clock agrees with the time reported by a keys JSON endpoint, and
 * records the outcome in the default shared preferences. onStartJob hands the work to a background
 * thread running TimeValidationTask. That task builds the request URL, reads the stored retry
 * count and issues a GET whose KeysResponseCallback handles the reply. On success the callback
 * stores time_in_sync and resets the counter. On failure it increments time_validity_retry_count
 * and asks for a reschedule, unless automatic time is enabled or the count is already above 15;
 * each callback path ends with exactly one jobFinished call.
 */
package com.gartanex.qtconnect.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.model.BootTrap
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer

import app.eventbus.AppConfig
import app.eventbus.AppUtils
import app.eventbus.isWithinRange
import app.network.ApiClient
import app.wire.packet.KeyValueBlock

import okhttp3.Response

class ValidateDateJobService : JobService() {
    companion object {
        /**
         * Returns true once the stored count is above 15, so counts 0 through 15 still allow
         * another retry. At 16 it also writes time_in_sync as false, and the caller then finishes
         * the job without rescheduling.
         */
        fun exceedsRetryLimit(service: ValidateDateJobService, retryCount: Int, prefs: SharedPreferences, jobParameters: JobParameters): Boolean {
            if (retryCount > 15) {
                //job reached max retry. Set flag as false and exit..
                prefs.edit().putBoolean("time_in_sync", false).apply()
                return true
            }
            return false
        }
    }

    /**
     * Returning true tells JobScheduler that the work continues on another thread, so the job
     * stays active until the callback calls jobFinished.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        Thread(TimeValidationTask(this, params)).start()
        return true
    }

    /**
     * Returning true asks JobScheduler to reschedule the job if it is stopped before jobFinished
     * is called.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        return true
    }

    class TimeValidationTask(val service: ValidateDateJobService, val jobParameters: JobParameters) : Runnable {
        override fun run() {
            val apiClient = ApiClient()
            // The URL uses https, takes AppConfig.storageFileName as its authority and keys.json/
            // as its path, and carries fixed platform, version and flavor query parameters.
            val apiPath = Uri.Builder().scheme("https").encodedAuthority(AppConfig.storageFileName).path("keys.json/")
                    .appendQueryParameter("platform", "android")
                    .appendQueryParameter("version", "189")
                    .appendQueryParameter("flavor", "playStore")
                    .build()

            val prefs = PreferenceManager.getDefaultSharedPreferences(QTConnectApp.instance)
            // This count is read once and passed to the callback, so later increments are computed
            // from this snapshot: a stored 3 becomes 4.
            val retryCount = prefs.getInt("time_validity_retry_count", 0)

            apiClient.get(apiPath.toString(), KeysResponseCallback(this, prefs, retryCount))
        }

        class KeysResponseCallback(private val task: TimeValidationTask,
                                   private val prefs: SharedPreferences,
                                   private val retryCount: Int) : ApiClient.Callback {
            /**
             * Set only when parsing or storing in onSuccess throws, and it decides whether
             * onSuccess retries.
             */
            private var hasError = false
            /**
             * A failed request is retried only when the device does not use automatic time; with
             * automatic time the job ends without rescheduling.
             */
            override fun onError(errorCode: Int) {
                timber.log.Timber.e("onFailure $errorCode")
                // result not used here
                AppUtils.isTimeAutomatic(task.service.getApplicationContext())

                if (!AppUtils.isTimeAutomatic(task.service.getApplicationContext())) {
                    if (exceedsRetryLimit(task.service, retryCount, prefs, task.jobParameters)) {
                        task.service.jobFinished(task.jobParameters, false)
                        return
                    }
                    prefs.edit().putInt("time_validity_retry_count", retryCount + 1).apply()
                    // Passing true lets JobScheduler run the job again under its backoff policy.
                    task.service.jobFinished(task.jobParameters, true)
                } else {
                    task.service.jobFinished(task.jobParameters, false)
                }
            }

            override fun onSuccess(response: Response) {
                var isTimeValid = false
                try {
                    response.toString()
                    // A null body, or a missing time field below, throws here and is caught, so
                    // the reply is treated as a failure.
                    val body = response.body()!!.string()
                    val gson = GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")  //ISO 8601
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .registerTypeAdapter(KeyValueBlock::class.java, DigitalSignatureDeserializer())
                            .create()
                    // Gson maps snake_case JSON names to fields, reads dates in ISO 8601 form, and
                    // uses DigitalSignatureDeserializer for KeyValueBlock values.
                    val keysResponse = gson.fromJson<BootTrap>(body, BootTrap::class.java)
                    val currentTime = keysResponse.time!!.toLong()
                    // The server time and AppConfig.fiveMinuteMillis are passed to isWithinRange,
                    // and its result is stored as time_in_sync.
                    isTimeValid = isWithinRange(currentTime, AppConfig.fiveMinuteMillis)
                    prefs.edit().putInt("time_validity_retry_count", 0).apply()
                    prefs.edit().putBoolean("time_in_sync", isTimeValid).apply()
                } catch (e: Exception) {
                    timber.log.Timber.e(e)
                    hasError = true
                }
                // result not used here
                AppUtils.isTimeAutomatic(task.service.getApplicationContext())
                // Failure handling here follows onError: automatic time ends the job, a count
                // above 15 ends it, and otherwise the counter is incremented.
                if (hasError) {
                    if (AppUtils.isTimeAutomatic(task.service.getApplicationContext())) {
                        task.service.jobFinished(task.jobParameters, false)
                        return
                    }
                    if (exceedsRetryLimit(task.service, retryCount, prefs, task.jobParameters)) {
                        task.service.jobFinished(task.jobParameters, false)
                        return
                    }
                    prefs.edit().putInt("time_validity_retry_count", retryCount + 1).apply()
                }
                // Reached with hasError false after a successful parse, so there is no reschedule,
                // or with hasError true after the increment, which requests a retry.
                task.service.jobFinished(task.jobParameters, hasError)
            }
        }
    }
}
