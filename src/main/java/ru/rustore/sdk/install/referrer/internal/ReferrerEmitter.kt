/*
 * Fetches the referrer over a fresh service binding and emits it, emitting null when the store
 * holds none; the fetch blocks the calling thread.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.reactive.single.SingleEmitter

/** Emits the referrer JSON that [eventSource] fetches, or null. */
internal class ReferrerEmitter(
    private val eventSource: ReferrerProvider
) : (SingleEmitter<String?>) -> Unit {
    override fun invoke(emitter: SingleEmitter<String?>) {
        emitter.success(eventSource.fetch())
    }
}
