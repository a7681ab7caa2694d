/*
 * Runs a background job that sends pending events. On start it builds a Single on the io
 * dispatcher that reads pending events from the event sender, maps them, resolves the referrer,
 * and maps the referrer into events. ErrorFallback(0) turns failures in those steps into a value.
 * A failure that still reaches the subscriber is reported as an analytics event and the job asks
 * to be rescheduled; success finishes the job without rescheduling. The stopped flag and the kept
 * Disposable let onStopJob cancel the work and keep any late callback from calling jobFinished.
 */
package ru.rustore.sdk.install.referrer.internal.presentation

import android.app.job.JobParameters
import android.app.job.JobService
import ru.rustore.sdk.install.referrer.internal.DependencyContainer
import ru.rustore.sdk.install.referrer.internal.PendingEventsSource
import ru.rustore.sdk.install.referrer.internal.PendingEventsMapper
import ru.rustore.sdk.install.referrer.internal.ReferrerResolver
import ru.rustore.sdk.install.referrer.internal.ReferrerEventMapper
import ru.rustore.sdk.install.referrer.internal.ErrorFallback
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.onErrorReturn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn

public class FsaEventSenderJobService : JobService() {

    /**
     * Built on first access in onStartJob, when applicationContext is available; the other lazies
     * all reuse this one container.
     */
    val dependencies = lazy {
        DependencyContainer.create(
            applicationContext
        )
    }
    val eventSenderLazy = lazy {
        dependencies.value.eventSender.value
    }
    val analyticsLazy = lazy {
        dependencies.value.analyticsTracker.value
    }
    val storageLazy = lazy {
        dependencies.value.referrerStorage.value
    }

    /**
     * Held so onStopJob can dispose the running chain; it stays null until onStartJob runs.
     */
    var subscription: Disposable? = null

    /**
     * Written on the main thread in onStopJob and read by callbacks on the io dispatcher; volatile
     * keeps that write visible to them.
     */
    @Volatile
    var stopped: Boolean = false

    override fun onStartJob(
        params: JobParameters
    ): Boolean {
        val eventSender = eventSenderLazy.value
        subscription = Single
            .from(
                PendingEventsSource(
                    eventSender
                )
            )
            .flatMap(
                PendingEventsMapper(
                    eventSender
                )
            )
            .flatMap(
                ReferrerResolver(
                    this
                )
            )
            .flatMap(
                ReferrerEventMapper(
                    this,
                    0
                )
            )
            .onErrorReturn(
                ErrorFallback(0)
            )
            .subscribeOn(
                Dispatchers.io
            )
            .subscribe({ e ->
                val tracker = analyticsLazy.value
                tracker.send(
                    eventName = "SDKInstallReferrerSendError",
                    params = buildMap<String, String> {
                        // A null message becomes the text "null" here, because toString is called
                        // on the nullable String.
                        put(
                            "error_code",
                            e.message.toString()
                        )
                        put(
                            "phone",
                            ""
                        )
                        tracker.putCommonParams(this)
                    }
                )
                finishJob(
                    service = this,
                    parameters = params,
                    reschedule = true
                )
            }, {
                finishJob(
                    service = this,
                    parameters = params,
                    reschedule = false
                )
            })
        // Returning true tells the system the work continues asynchronously and ends through
        // jobFinished.
        return true
    }

    override fun onStopJob(
        params: JobParameters
    ): Boolean {
        stopped = true
        subscription?.dispose()
        // Returning true asks the system to reschedule the stopped job.
        return true
    }

    private companion object {
        // Finishes the job unless it has already been stopped by the system
        private fun finishJob(
            service: FsaEventSenderJobService,
            parameters: JobParameters,
            reschedule: Boolean
        ) {
            // After onStopJob the system has already ended the job, so jobFinished is not called a
            // second time.
            if (!service.stopped) {
                service.jobFinished(
                    parameters,
                    reschedule
                )
            }
        }
    }
}
