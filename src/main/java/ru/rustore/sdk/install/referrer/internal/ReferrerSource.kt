/*
 * Reads the referrer on each invoke through the controller's provider, and also exposes that
 * provider so ReferrerSourceMapper can send with it.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.reactive.single.SingleEmitter

/** Emits the referrer JSON that the store app holds for this app, or null. */
public class ReferrerSource(controller: InstallReferrerController) : (SingleEmitter<String?>) -> Unit {
    val provider: ReferrerProvider = controller.provider

    override fun invoke(emitter: SingleEmitter<String?>) {
        emitter.success(provider.fetch())
    }
}
