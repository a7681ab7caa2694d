package ru.rustore.sdk.install.referrer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.rustore.sdk.install.referrer.model.InstallReferrerV2
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.stub.StoreStandIn
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto

@RunWith(RobolectricTestRunner::class)
class InstallReferrerClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = StoreStandIn()

    private fun putReferrer(dto: InstallReferrerDto) {
        store.install().referrers[app.packageName] = InstallReferrerSerializer().toJson(dto)
    }

    @Test
    fun `getInstallReferrer gives every field of the store's referrer`() {
        putReferrer(
            InstallReferrerDto(app.packageName, "ref-1", 1_700_000_000_123L, 1_700_000_100_456L, 42L,
                "src", "med", "camp", "grp", "ban", "cont", "term")
        )

        val referrer = InstallReferrerClient(app).getInstallReferrer().await().result

        assertEquals(
            InstallReferrer(app.packageName, "ref-1", 1_700_000_000_123L, 1_700_000_100_456L, 42L,
                "src", "med", "camp", "grp", "ban", "cont", "term"),
            referrer
        )
        assertEquals(1, store.events("InstallReferrerReceived").size)
    }

    @Test
    fun `getInstallReferrer gives null without a referrer and fails without the store`() {
        val missing = InstallReferrerClient(app).getInstallReferrer().await()
        assertTrue(missing.error is RuStoreException)

        store.install()
        val none = InstallReferrerClient(app).getInstallReferrer().await()
        assertNull(none.error)
        assertNull(none.result)
    }

    @Test
    fun `getInstallReferrerV2 gives seconds and falls back to local ones`() {
        putReferrer(
            InstallReferrerDto(app.packageName, "ref-2", 1_700_000_000_999L, 1_700_000_100_001L, null,
                null, null, null, null, null, null, null, 1_690_000_000L, null, true, false)
        )

        val referrer = InstallReferrerClient(app).getInstallReferrerV2().await().result

        assertEquals(
            InstallReferrerV2("ref-2", 1_700_000_000L, 1_700_000_100L, 1_690_000_000L, 1_700_000_100L, true, false),
            referrer
        )
    }

    @Test
    fun `availability and debug info follow the store`() {
        val client = InstallReferrerClient(app)
        assertFalse(client.isReferrerServiceAvailable())

        store.install()

        assertTrue(client.isReferrerServiceAvailable())
        val info = client.getDebugInfo()
        assertTrue(info, info.contains("RuStore installed: true"))
        assertTrue(info, info.contains("Service available: true"))
        assertTrue(info, info.contains("App package: ${app.packageName}"))
    }
}
