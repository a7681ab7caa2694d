/*
 * Drives UnityInstallReferrerClient.sendFsaEvent against StoreStandIn. It checks the failure
 * before init, the parameters the store records after init, and the rejection of an unknown event
 * type.
 */
package ru.rustore.unitysdk.installreferrer

import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.install.referrer.awaitMain
import ru.rustore.sdk.install.referrer.model.InstallReferrerException
import ru.vk.store.stub.StoreStandIn

@RunWith(RobolectricTestRunner::class)
class UnityInstallReferrerClientTest {
    /**
     * CopyOnWriteArrayList lets the listener add results from any thread while awaitMain polls the
     * list.
     */
    private val results = CopyOnWriteArrayList<Any>()
    private val listener = object : FsaEventListener {
        override fun onSuccess() {
            results += "success"
        }

        override fun onFailure(throwable: Throwable) {
            results += throwable
        }
    }

    private fun send(json: String): Any {
        results.clear()
        UnityInstallReferrerClient.sendFsaEvent(json, listener)
        awaitMain { results.isNotEmpty() }
        // single() fails the test if more than one result, or none, was recorded when the wait
        // ended.
        return results.single()
    }

    @Test
    fun `sendFsaEvent sends the JSON event once init has run`() {
        val json = """{"phoneNumber":"+79991234567","authToken":"t","eventType":{"type":"Purchase","productId":"p1"}}"""
        // Before init there is no client, so the listener receives ClientNotCreated.
        assertTrue(send(json) is InstallReferrerException.ClientNotCreated)

        val store = StoreStandIn().install()
        UnityInstallReferrerClient.init(RuntimeEnvironment.getApplication())

        assertEquals("success", send(json))
        // The JSON fields reach the store under snake_case keys, with the event type flattened to
        // its type name and product id, plus an added referrer_id key.
        assertEquals(
            listOf(mapOf("phone" to "+79991234567", "auth_token" to "t", "event_type" to "Purchase",
                "product_id" to "p1", "referrer_id" to "")),
            store.events("FsaEvent").map { it.params }
        )
        // An event type that the parser does not know makes sendFsaEvent report Gson's
        // JsonParseException through onFailure.
        assertTrue(send(json.replace("Purchase", "Refund")) is com.google.gson.JsonParseException)
    }
}
