/*
 * After an FSA event goes through, sends the SDKInstallReferrerSendSuccess analytics event
 * carrying only the common params; the Unit result carries nothing.
 */
package ru.rustore.sdk.install.referrer.internal

/** Reports that an FSA event reached the store app. */
internal class FsaEventSuccessHandler(
    private val controller: InstallReferrerController
) : (Unit) -> Unit {
    override fun invoke(result: Unit) {
        val tracker = controller.analyticsTracker
        tracker.send(
            eventName = "SDKInstallReferrerSendSuccess",
            params = buildMap { tracker.putCommonParams(this) }
        )
    }
}
