/*
 * Runs one FSA send inside a Single. On failure it queues the params, schedules the FSA resend job
 * and rethrows, so the caller's chain still fails while the event waits for a network.
 */
package ru.rustore.sdk.install.referrer.internal

import android.util.Log
import ru.rustore.sdk.install.referrer.internal.presentation.FsaEventSenderJobService
import ru.rustore.sdk.install.referrer.model.FsaEvent
import ru.rustore.sdk.reactive.single.Single

/**
 * Sends the event's params to the store app. When that fails, the params are kept as pending,
 * the job that resends them is scheduled, and the error is passed on.
 */
internal class FsaEventSender(
    private val controller: InstallReferrerController,
    private val event: FsaEvent
) : (Map<String, String>) -> Single<Unit> {
    override fun invoke(params: Map<String, String>): Single<Unit> = Single.from {
        try {
            controller.eventSender.send(params)
        } catch (e: Exception) {
            // Queueing comes before scheduling, so the job finds the event when it runs;
            // scheduling again with the same id replaces the pending job instead of adding a
            // second one.
            controller.eventSender.addPendingEvent(params)
            controller.schedule(
                InstallReferrerController.FSA_EVENT_JOB_ID,
                FsaEventSenderJobService::class.java
            )
            Log.w("InstallReferrer", "FSA event is pending: $event", e)
            throw e
        }
    }
}
