/*
 * Runs inside a Single and reads the saved referrer once for the whole batch.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.install.referrer.internal.presentation.FsaEventSenderJobService
import ru.rustore.sdk.reactive.single.Single

/** Fills an empty referrer_id of the pending events from the saved referrer. */
internal class ReferrerResolver(
    private val service: FsaEventSenderJobService
) : (List<Map<String, String>>) -> Single<List<Map<String, String>>> {
    override fun invoke(events: List<Map<String, String>>): Single<List<Map<String, String>>> = Single.from {
        val referrerId = service.storageLazy.value.get()?.referrerId ?: ""
        events.map { event ->
            if (event["referrer_id"].isNullOrEmpty()) event + ("referrer_id" to referrerId) else event
        }
    }
}
