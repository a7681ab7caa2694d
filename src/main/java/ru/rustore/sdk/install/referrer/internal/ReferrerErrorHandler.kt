/*
 * Sends the SDKInstallReferrerSendError analytics event with the error's message, the phone number
 * and the package name.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.install.referrer.model.PhoneNumber

/** Reports the error with the phone number that it came with. */
internal class ReferrerErrorHandler(
    private val repository: InstallReferrerController,
    private val phone: PhoneNumber,
    authToken: String
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val tracker = repository.analyticsTracker
        tracker.send(
            eventName = "SDKInstallReferrerSendError",
            params = buildMap {
                // A throwable without a message gives the text "null" here, since toString on a
                // null String? returns "null".
                put("error_code", error.message.toString())
                put("phone", phone.value)
                tracker.putCommonParams(this)
            }
        )
    }
}
