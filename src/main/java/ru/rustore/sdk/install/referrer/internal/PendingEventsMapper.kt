/*
 * Turns the queued JSON array into maps as one step of a Single chain, using EventSender's own
 * parser so that reading and writing share one format.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.reactive.single.Single

/** Decodes the stored pending FSA events. */
internal class PendingEventsMapper(
    private val eventSender: EventSender
) : (String) -> Single<List<Map<String, String>>> {
    override fun invoke(json: String): Single<List<Map<String, String>>> =
        Single.from { eventSender.parsePendingEvents(json) }
}
