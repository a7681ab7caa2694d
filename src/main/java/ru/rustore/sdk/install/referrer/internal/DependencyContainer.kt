/*
 * Wires the SDK's objects by hand. Every field is a Kotlin lazy, so nothing is built until its
 * value is read, and each value is built once per container and then reused. All parts share one
 * ReferrerProvider, so one container gives one service client.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.Context

/** Builds the library's parts, each on first use and once per container. */
public class DependencyContainer private constructor(context: Context) {
    private val referrerProvider = lazy { ReferrerProvider(context) }
    val analyticsTracker = lazy { AnalyticsTracker(context, referrerProvider.value) }
    val referrerStorage = lazy { ReferrerStorage(context) }
    val eventSender = lazy { EventSender(context, referrerProvider.value) }
    /**
     * Reading this value also forces the provider, tracker, storage and sender that it takes.
     */
    val installReferrerController = lazy {
        InstallReferrerController(
            context,
            referrerProvider.value,
            analyticsTracker.value,
            referrerStorage.value,
            eventSender.value
        )
    }
    val referrerSource = lazy { ReferrerSource(installReferrerController.value) }
    val installReferrerMapper = lazy { InstallReferrerMapper() }
    val installReferrerV2Mapper = lazy { InstallReferrerV2Mapper() }

    companion object {
        fun create(context: Context): DependencyContainer = DependencyContainer(context)
    }
}
