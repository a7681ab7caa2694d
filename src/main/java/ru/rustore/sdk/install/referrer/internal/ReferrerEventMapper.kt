/*
 * Runs the job's resend loop inside a Single.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.install.referrer.internal.presentation.FsaEventSenderJobService
import ru.rustore.sdk.reactive.single.Single

/**
 * Sends the pending events from [index] on, removing each from the stored list once sent, and gives
 * how many it sent. A failed send stops it with the rest still pending.
 */
internal class ReferrerEventMapper(
    private val service: FsaEventSenderJobService,
    private val index: Int
) : (List<Map<String, String>>) -> Single<Int> {
    override fun invoke(events: List<Map<String, String>>): Single<Int> = Single.from {
        val eventSender = service.eventSenderLazy.value
        // Each sent event is removed at the same index, since that removal shifts the next event
        // down. With [A, B] and index 0, sending A leaves [B], then sending B leaves []. An event
        // queued during the loop lands after them and stays.
        for (position in index until events.size) {
            eventSender.send(events[position])
            eventSender.removePendingEvent(index)
        }
        events.size - index
    }
}
