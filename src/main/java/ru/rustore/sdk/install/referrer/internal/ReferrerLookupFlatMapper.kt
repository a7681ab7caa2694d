/*
 * Parses the referrer JSON into the AIDL model inside a Single and saves it to storage before
 * passing it on, so that later FSA events can read its referrer id; a null JSON skips both steps.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.reactive.single.Single
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto

/** Turns the referrer JSON into the DTO and saves it; no referrer stays null. */
internal class ReferrerLookupFlatMapper(
    private val controller: InstallReferrerController
) : (String?) -> Single<InstallReferrerDto?> {
    override fun invoke(json: String?): Single<InstallReferrerDto?> = Single.from {
        json?.let { InstallReferrerSerializer().fromJson(it) }
            ?.also(controller.referrerStorage::save)
    }
}
