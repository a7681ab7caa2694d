/*
 * Checks the install referrer and advertising info serializers against their JSON form, and checks
 * the PhoneNumber rules. Runs under Robolectric, which supplies the Android org.json classes used
 * both by this test's JSONObject and by fromJson.
 */
package ru.rustore.sdk.install.referrer

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.install.referrer.model.InstallReferrerException
import ru.rustore.sdk.install.referrer.model.PhoneNumber
import ru.vk.store.sdk.lib.install.referrer.aidl.AdvInfoSerializer
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.sdk.lib.install.referrer.aidl.model.AdvInfo
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto

@RunWith(RobolectricTestRunner::class)
class SerializerTest {
    private val serializer = InstallReferrerSerializer()

    @Test
    fun `referrer and adv info survive a round trip`() {
        val referrer = InstallReferrerDto("app", "ref", 1_700_000_000_123L, 1_700_000_100_456L, 7L,
            "s", "m", "c", "g", "b", "ct", "t", 1_600_000_000L, 1_600_000_100L, true, false)

        // assertEquals goes through the DTO's equals, so any field that toJson drops or fromJson
        // misreads makes this line fail.
        assertEquals(referrer, serializer.fromJson(serializer.toJson(referrer)))
        assertEquals("gaid", AdvInfoSerializer().run { fromJson(toJson(AdvInfo("gaid"))) }.gaid)
    }

    @Test
    fun `fromJson gives defaults for absent optional keys and fails on a missing required one`() {
        val json = JSONObject()
            .put("PACKAGE_NAME_KEY", "app")
            .put("REFERRER_ID_KEY", "ref")
            .put("RECEIVED_TIMESTAMP_KEY", 1_700_000_000_123L)
            .put("INSTALL_APP_TIMESTAMP_KEY", 1_700_000_100_456L)

        // Only the four required keys are given. The expected values are 0 for the fifth field,
        // null for the seven strings, and false then true for the flags. The two seconds fields
        // come from the millisecond timestamps with the remainder dropped, e.g. 1_700_000_000_123
        // becomes 1_700_000_000.
        assertEquals(
            InstallReferrerDto("app", "ref", 1_700_000_000_123L, 1_700_000_100_456L, 0L,
                null, null, null, null, null, null, null, 1_700_000_000L, 1_700_000_100L, false, true),
            serializer.fromJson(json.toString())
        )
        json.remove("REFERRER_ID_KEY")
        // Without the referrer id key, fromJson must throw instead of filling a default; the exact
        // exception subclass is not checked.
        assertThrows(RuntimeException::class.java) { serializer.fromJson(json.toString()) }
    }

    @Test
    fun `PhoneNumber takes 10 to 15 digits after an optional plus`() {
        PhoneNumber("+79991234567")
        PhoneNumber("1234567890")
        // Rejected in turn: nine digits, sixteen digits, separators inside the number, and a plus
        // that is not first.
        for (bad in listOf("123456789", "1234567890123456", "+7999-123-45-67", "7+9991234567")) {
            assertThrows(bad, InstallReferrerException.InvalidPhoneNumberException::class.java) { PhoneNumber(bad) }
        }
    }
}
