/*
 * Runs a background job that fetches the referrer string from the referrer source and passes it to
 * ReferrerSourceMapper, all on the io dispatcher. Unlike the event-sender job it has no
 * onErrorReturn, so any failure in fetching or mapping reaches the first callback. That callback
 * sends an InstallReferrerProxyError event and asks to be rescheduled; success finishes without
 * rescheduling. onStopJob sets stopped and disposes the subscription, so a late callback does not
 * call jobFinished.
 */
package ru.rustore.sdk.install.referrer.internal.presentation

import android.app.job.JobParameters
import android.app.job.JobService
import ru.rustore.sdk.install.referrer.internal.DependencyContainer
import ru.rustore.sdk.install.referrer.internal.ReferrerSourceGetter
import ru.rustore.sdk.install.referrer.internal.ReferrerSourceMapper
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn

public class VkrEventSenderJobService : JobService() {

    /**
     * Deferred so that applicationContext is read only after the service is attached, and the
     * container is built once per service instance.
     */
    val dependencies = lazy {
        DependencyContainer.create(
            applicationContext
        )
    }
    val referrerSourceLazy = lazy {
        dependencies.value.referrerSource.value
    }
    val analyticsLazy = lazy {
        dependencies.value.analyticsTracker.value
    }

    /**
     * Kept for onStopJob; disposing it cancels the fetch-and-map chain.
     */
    var subscription: Disposable? = null

    @Volatile
    var stopped: Boolean = false

    override fun onStartJob(
        params: JobParameters
    ): Boolean {
        val referrerSource = referrerSourceLazy.value
        subscription = Single
            .from(
                ReferrerSourceGetter(
                    referrerSource
                )
            )
            .flatMap(
                ReferrerSourceMapper(
                    referrerSource
                )
            )
            .subscribeOn(
                Dispatchers.io
            )
            .subscribe({ e ->
                val tracker = analyticsLazy.value
                tracker.send(
                    eventName = "InstallReferrerProxyError",
                    params = buildMap<String, String> {
                        // Unlike the other job, a null message is replaced with a readable default
                        // instead of the text "null".
                        put(
                            "error_code",
                            e.message ?: "Unknown error"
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
        // Returning true keeps the job running until finishJob calls jobFinished from a callback.
        return true
    }

    override fun onStopJob(
        params: JobParameters
    ): Boolean {
        // Set before dispose, so a callback racing with the stop sees the flag and skips
        // jobFinished.
        stopped = true
        subscription?.dispose()
        return true
    }

    private companion object {
        // Finishes the job unless it has already been stopped by the system
        private fun finishJob(
            service: VkrEventSenderJobService,
            parameters: JobParameters,
            reschedule: Boolean
        ) {
            if (!service.stopped) {
                service.jobFinished(
                    parameters,
                    reschedule
                )
            }
        }
    }
}
