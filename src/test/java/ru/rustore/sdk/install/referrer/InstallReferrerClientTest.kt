/*
 * Robolectric tests that drive the public InstallReferrerClient end to end. The StoreStandIn
 * object is unreachable for the SDK until install() is called. Once installed, it serves referrer
 * JSON keyed by package name and records every event the SDK sends, so each test asserts both what
 * a call returns and what reached the store.
 */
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
import ru.rustore.sdk.install.referrer.internal.DependencyContainer
import ru.rustore.sdk.install.referrer.internal.InstallReferrerController
import ru.rustore.sdk.install.referrer.model.FsaEvent
import ru.rustore.sdk.install.referrer.model.FsaEventType
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.rustore.sdk.install.referrer.model.InstallReferrerV2
import ru.rustore.sdk.install.referrer.model.PhoneNumber
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.stub.StoreStandIn
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto
import android.app.job.JobScheduler
import android.content.Context

@RunWith(RobolectricTestRunner::class)
class InstallReferrerClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = StoreStandIn()

    /**
     * Stores the DTO as serializer JSON, the same form the SDK parses; calling install() here also
     * makes the store reachable.
     */
    private fun putReferrer(dto: InstallReferrerDto) {
        store.install().referrers[app.packageName] = InstallReferrerSerializer().toJson(dto)
    }

    /**
     * Ids of the jobs waiting in Robolectric's JobScheduler, used to see what the SDK scheduled.
     */
    private fun pendingJobIds() =
        (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.map { it.id }

    @Test
    fun `getInstallReferrer gives every field of the store's referrer`() {
        putReferrer(
            InstallReferrerDto(app.packageName, "ref-1", 1_700_000_000_123L, 1_700_000_100_456L, 42L,
                "src", "med", "camp", "grp", "ban", "cont", "term")
        )

        val referrer = InstallReferrerClient(app).getInstallReferrer().await().result

        // All twelve DTO fields come through to the public model unchanged, millisecond timestamps
        // included.
        assertEquals(
            InstallReferrer(app.packageName, "ref-1", 1_700_000_000_123L, 1_700_000_100_456L, 42L,
                "src", "med", "camp", "grp", "ban", "cont", "term"),
            referrer
        )
        // Receiving the referrer also sends one InstallReferrerReceived analytics event to the
        // store.
        assertEquals(1, store.events("InstallReferrerReceived").size)
    }

    @Test
    fun `getInstallReferrer gives null without a referrer and fails without the store`() {
        // Before install() the store service is missing, so the call fails with RuStoreException.
        val missing = InstallReferrerClient(app).getInstallReferrer().await()
        assertTrue(missing.error is RuStoreException)

        store.install()
        // With the store installed but no referrer for this package, the call succeeds with a null
        // result and no error.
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

        // Expected values: 1_700_000_000_999 ms gives 1_700_000_000 s, truncated, and
        // 1_700_000_100_001 gives 1_700_000_100. The server click time 1_690_000_000 is already in
        // seconds and passes through. The missing install-begin time falls back to the install
        // time, 1_700_000_100.
        val referrer = InstallReferrerClient(app).getInstallReferrerV2().await().result

        assertEquals(
            InstallReferrerV2("ref-2", 1_700_000_000L, 1_700_000_100L, 1_690_000_000L, 1_700_000_100L, true, false),
            referrer
        )
    }

    @Test
    fun `availability and debug info follow the store`() {
        val client = InstallReferrerClient(app)
        // The same client answers true after install(), so availability is looked up on each call.
        assertFalse(client.isReferrerServiceAvailable())

        store.install()

        assertTrue(client.isReferrerServiceAvailable())
        val info = client.getDebugInfo()
        assertTrue(info, info.contains("RuStore installed: true"))
        assertTrue(info, info.contains("Service available: true"))
        assertTrue(info, info.contains("App package: ${app.packageName}"))
    }

    @Test
    fun `sendFsaEvent sends the params with the saved referrer id`() {
        putReferrer(InstallReferrerDto(app.packageName, "ref-3", 1L, 2L, null, null, null, null, null, null, null, null))
        val client = InstallReferrerClient(app)
        val phone = PhoneNumber("+79991234567")

        // The first event goes out before any referrer is saved, so its referrer_id is empty;
        // getInstallReferrer then saves ref-3, which the second event carries.
        assertNull(client.sendFsaEvent(FsaEvent(phone, "token", FsaEventType.Install)).await().error)
        client.getInstallReferrer().await()
        assertNull(client.sendFsaEvent(FsaEvent(phone, "token", FsaEventType.Purchase("p1"))).await().error)

        val base = mapOf("phone" to "+79991234567", "auth_token" to "token")
        // Install gets no product_id key, while Purchase("p1") adds product_id p1.
        assertEquals(
            listOf(
                base + mapOf("event_type" to "Install", "referrer_id" to ""),
                base + mapOf("event_type" to "Purchase", "product_id" to "p1", "referrer_id" to "ref-3")
            ),
            store.events("FsaEvent").map { it.params }
        )
        // Each delivered FSA event sends one SDKInstallReferrerSendSuccess analytics event.
        assertEquals(2, store.events("SDKInstallReferrerSendSuccess").size)
    }

    @Test
    fun `sendFsaEvent without the store fails, keeps the event and schedules the resend`() {
        val client = InstallReferrerClient(app)
        // Constructing the client already schedules the VKR job, so that job is pending before any
        // FSA send.
        assertEquals(listOf(InstallReferrerController.VKR_EVENT_JOB_ID), pendingJobIds())

        val outcome = client.sendFsaEvent(FsaEvent(PhoneNumber("79991234567"), "t", FsaEventType.ViewOffer("o"))).await()

        assertTrue(outcome.error is RuStoreException)
        // A fresh container reads the same preferences file, so it sees the event the client
        // queued.
        val eventSender = DependencyContainer.create(app).eventSender.value
        assertEquals(
            listOf(mapOf("phone" to "79991234567", "auth_token" to "t", "event_type" to "ViewOffer",
                "product_id" to "o", "referrer_id" to "")),
            eventSender.parsePendingEvents(eventSender.getPendingEvents())
        )
        // The failed send also scheduled the FSA resend job next to the VKR one.
        assertTrue(pendingJobIds().contains(InstallReferrerController.FSA_EVENT_JOB_ID))
    }
}
