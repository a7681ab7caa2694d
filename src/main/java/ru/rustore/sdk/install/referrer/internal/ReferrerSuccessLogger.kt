/*
 * Sends the InstallReferrerReceived analytics event with only the package name, whether the answer
 * held a referrer or was null.
 */
package ru.rustore.sdk.install.referrer.internal

/** Reports that a referrer answer came from the store app. */
internal class ReferrerSuccessLogger(
    private val controller: InstallReferrerController
) : (String?) -> Unit {
    override fun invoke(referrer: String?) {
        val tracker = controller.analyticsTracker
        tracker.send(
            eventName = "InstallReferrerReceived",
            params = buildMap { tracker.putCommonParams(this) }
        )
    }
}
