/*
 * Bundles the shared provider, tracker, storage and sender, which the client's handler objects
 * reach through it, and puts background jobs into the system JobScheduler.
 */
package ru.rustore.sdk.install.referrer.internal

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

/** Holds what the client's chains share, and schedules the background jobs. */
public class InstallReferrerController(
    private val context: Context,
    val provider: ReferrerProvider,
    val analyticsTracker: AnalyticsTracker,
    val referrerStorage: ReferrerStorage,
    val eventSender: EventSender
) {
    /** Schedules [service] to run once any network is available. */
    fun schedule(jobId: Int, service: Class<out JobService>) {
        // The job runs only with a network connection. Because JobScheduler keys jobs by id,
        // calling this again with the same id replaces the job that has not yet run.
        val job = JobInfo.Builder(jobId, ComponentName(context, service))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }

    companion object {
        const val FSA_EVENT_JOB_ID = 7301
        const val VKR_EVENT_JOB_ID = 7302
    }
}
