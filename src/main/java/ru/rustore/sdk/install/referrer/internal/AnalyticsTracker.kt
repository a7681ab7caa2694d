/*
 * Reports SDK analytics events through the store app's service, adding the host package name as
 * the shared parameter; callers build a params map, fill it with putCommonParams, then pass it to
 * send.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.Context

/**
 * Sends analytics events to the store app through [eventSource]. A failure is dropped, so analytics
 * never breaks a job.
 */
public class AnalyticsTracker(
    private val context: Context,
    val eventSource: ReferrerProvider
) {
    fun send(eventName: String, params: Map<String, String>) {
        runCatching { eventSource.send(eventName, params) }
    }

    fun putCommonParams(params: MutableMap<String, String>) {
        params["package_name"] = context.packageName
    }
}
