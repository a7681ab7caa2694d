/*
 * Gives the queued JSON array string, or an empty array when nothing is queued.
 */
package ru.rustore.sdk.install.referrer.internal

/** Reads the pending FSA events as stored. */
internal class PendingEventsSource(
    private val eventSender: EventSender
) : () -> String {
    override fun invoke(): String = eventSender.getPendingEvents()
}
