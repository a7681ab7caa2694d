/*
 * Parses the JSON with a new serializer and stores the result, so that later FSA events carry its
 * referrer id.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer

/** Saves the referrer JSON, if there is one. */
internal class ReferrerSuccessHandler(
    private val repository: InstallReferrerController
) : (String?) -> Unit {
    override fun invoke(referrer: String?) {
        referrer?.let { repository.referrerStorage.save(InstallReferrerSerializer().fromJson(it)) }
    }
}
