/*
 * Builds the flat string map that is sent, and also queued, for an FSA event, reading the saved
 * referrer at call time.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.install.referrer.model.FsaEvent
import ru.rustore.sdk.install.referrer.model.FsaEventType

/** Gives the params of an FSA event; referrer_id is the saved referrer's, else empty. */
internal class FsaEventSource(
    private val controller: InstallReferrerController,
    private val event: FsaEvent
) : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        // Install carries no product, so the second half of its pair is null and no product_id key
        // is written; for example, Purchase("p1") gives event_type Purchase and product_id p1.
        val (eventType, productId) = when (val type = event.eventType) {
            FsaEventType.Install -> "Install" to null
            is FsaEventType.ViewOffer -> "ViewOffer" to type.productId
            is FsaEventType.AddToCart -> "AddToCart" to type.productId
            is FsaEventType.AddToWishlist -> "AddToWishlist" to type.productId
            is FsaEventType.Purchase -> "Purchase" to type.productId
        }
        return buildMap {
            put("phone", event.phoneNumber.value)
            put("auth_token", event.authToken)
            put("event_type", eventType)
            productId?.let { put("product_id", it) }
            // An empty referrer_id here is what the resend job later fills from the saved
            // referrer.
            put("referrer_id", controller.referrerStorage.get()?.referrerId ?: "")
        }
    }
}
