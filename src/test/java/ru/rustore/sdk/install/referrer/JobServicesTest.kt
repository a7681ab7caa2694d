/*
 * Robolectric tests that run the two background job services through runJob, checking whether each
 * asks to be rescheduled and what reaches the store. The FSA test first fills the queue while the
 * store is absent, so the job has events to resend.
 */
package ru.rustore.sdk.install.referrer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.install.referrer.internal.DependencyContainer
import ru.rustore.sdk.install.referrer.internal.presentation.FsaEventSenderJobService
import ru.rustore.sdk.install.referrer.internal.presentation.VkrEventSenderJobService
import ru.rustore.sdk.install.referrer.model.FsaEvent
import ru.rustore.sdk.install.referrer.model.FsaEventType
import ru.rustore.sdk.install.referrer.model.PhoneNumber
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.stub.StoreStandIn
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto

@RunWith(RobolectricTestRunner::class)
class JobServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This sender uses the SDK's preferences file, so it reads and changes the same queue that the
     * job uses.
     */
    private val eventSender = DependencyContainer.create(app).eventSender.value
    private val store = object : StoreStandIn() {
        // Wraps the store's event recording so that one more event is queued right after the first
        // FsaEvent arrives, in the middle of the job's loop.
        override fun sendEvent(packageName: String?, eventName: String?, params: MutableMap<Any?, Any?>?) {
            super.sendEvent(packageName, eventName, params)
            // Another event fails and becomes pending while the job is sending.
            if (events("FsaEvent").size == 1) eventSender.addPendingEvent(mapOf("event_type" to "Install"))
        }
    }
    private val referrerJson = InstallReferrerSerializer().toJson(
        InstallReferrerDto(app.packageName, "ref-9", 1L, 2L, null, null, null, null, null, null, null, null)
    )

    private fun pendingEvents() = eventSender.parsePendingEvents(eventSender.getPendingEvents())

    @Test
    fun `FsaEventSenderJobService sends pending events with the saved referrer id and asks for a retry without the store`() {
        val client = InstallReferrerClient(app)
        client.sendFsaEvent(FsaEvent(PhoneNumber("+79991234567"), "t", FsaEventType.AddToCart("c"))).await()
        client.sendFsaEvent(FsaEvent(PhoneNumber("+79991234568"), "t", FsaEventType.AddToWishlist("w"))).await()

        // With no store both sends fail, so the job asks for a retry and the two queued events
        // stay.
        val offline = runJob(FsaEventSenderJobService::class.java)
        assertTrue(offline.isRescheduleNeeded)
        assertEquals(2, pendingEvents().size)

        store.install().referrers[app.packageName] = referrerJson
        // Fetching the referrer saves ref-9, which the job then writes into the queued events'
        // empty referrer_id.
        client.getInstallReferrer().await()
        val job = runJob(FsaEventSenderJobService::class.java)

        assertFalse(job.isRescheduleNeeded)
        // Trace: the queue starts as [AddToCart, AddToWishlist]. Sending AddToCart queues Install,
        // giving [AddToCart, AddToWishlist, Install], and removing the sent head leaves
        // [AddToWishlist, Install]. Sending AddToWishlist and removing the head leaves [Install].
        assertEquals(listOf(mapOf("event_type" to "Install")), pendingEvents())
        assertEquals(
            listOf("AddToCart" to "ref-9", "AddToWishlist" to "ref-9"),
            store.events("FsaEvent").map { it.params!!["event_type"] to it.params["referrer_id"] }
        )
    }

    @Test
    fun `VkrEventSenderJobService proxies the referrer and asks for a retry without the store`() {
        // Without the store the VKR job cannot fetch the referrer, so it asks for a retry.
        assertTrue(runJob(VkrEventSenderJobService::class.java).isRescheduleNeeded)

        store.install().referrers[app.packageName] = referrerJson
        val job = runJob(VkrEventSenderJobService::class.java)

        assertFalse(job.isRescheduleNeeded)
        // The referrer JSON reaches the store unchanged, under the key referrer.
        assertEquals(listOf(mapOf("referrer" to referrerJson)), store.events("VkrEvent").map { it.params })
    }
}
