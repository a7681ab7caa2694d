/*
 * Reuses the ReferrerSource's provider, so the forward opens a binding of its own, separate from
 * the fetch; the JSON goes under the single key referrer.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.reactive.single.Single

/** Sends the fetched referrer JSON unchanged to the store app as event VkrEvent; none, nothing. */
internal class ReferrerSourceMapper(
    private val referrerSource: ReferrerSource
) : (String?) -> Single<Unit> {
    override fun invoke(referrer: String?): Single<Unit> = Single.from {
        if (referrer != null) {
            referrerSource.provider.send("VkrEvent", mapOf("referrer" to referrer))
        }
    }
}
