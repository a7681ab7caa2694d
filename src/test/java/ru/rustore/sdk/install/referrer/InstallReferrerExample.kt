/*
 * Prints each public call's answer in order, so the output shows the whole client flow; any call
 * that returns an error fails the run.
 */
package ru.rustore.sdk.install.referrer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.install.referrer.model.FsaEvent
import ru.rustore.sdk.install.referrer.model.FsaEventType
import ru.rustore.sdk.install.referrer.model.PhoneNumber
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.stub.StoreStandIn
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto

/**
 * Plays the host app: run with `mvn -B test -Dtest=InstallReferrerExample`. The store app is the
 * stand-in, holding a referrer for this app.
 */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerExample {
    /**
     * Turns an outcome into its value: an error fails the test with the call's name, otherwise the
     * value, which may be null, is printed and returned.
     */
    private fun <T> get(name: String, result: Outcome<T>): T? {
        result.error?.let { throw AssertionError("$name failed", it) }
        println("$name: ${result.result}")
        return result.result
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val store = StoreStandIn().install()
        // The received time is set a minute before the install time, both in epoch milliseconds,
        // so the V2 call prints them as seconds about sixty apart.
        store.referrers[app.packageName] = InstallReferrerSerializer().toJson(
            InstallReferrerDto(app.packageName, "example-referrer", System.currentTimeMillis() - 60_000,
                System.currentTimeMillis(), 1L, "vk", "cpc", "winter", null, null, null, null)
        )

        val client = InstallReferrerClient(app)
        get("getInstallReferrer", client.getInstallReferrer().await())
        get("getInstallReferrerV2", client.getInstallReferrerV2().await())
        println("isReferrerServiceAvailable: ${client.isReferrerServiceAvailable()}")
        println(client.getDebugInfo())

        val event = FsaEvent(PhoneNumber("+79991234567"), "example-token", FsaEventType.Purchase("sku-1"))
        get("sendFsaEvent($event)", client.sendFsaEvent(event).await())
        // single() fails unless exactly one FsaEvent reached the store.
        println("delivered to the store: ${store.events("FsaEvent").single().params}")
    }
}
