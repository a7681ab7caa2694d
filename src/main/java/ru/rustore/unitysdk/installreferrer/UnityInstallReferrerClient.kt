/*
 * Bridges Unity calls to InstallReferrerClient. init keeps one client in a volatile field.
 * sendFsaEvent parses the event JSON with Gson, builds the FsaEvent and reports the outcome to the
 * listener. Every failure, including a missing init, bad JSON or an invalid phone number, reaches
 * the listener instead of being thrown to Unity.
 */
package ru.rustore.unitysdk.installreferrer

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ru.rustore.sdk.install.referrer.InstallReferrerClient
import ru.rustore.sdk.install.referrer.model.FsaEvent
import ru.rustore.sdk.install.referrer.model.FsaEventType
import ru.rustore.sdk.install.referrer.model.InstallReferrerException
import ru.rustore.sdk.install.referrer.model.PhoneNumber
import ru.rustore.unitysdk.installreferrer.internal.FsaEventTypeDeserializer
import ru.rustore.unitysdk.installreferrer.model.FsaEventDto

/**
 * The entry point that a Unity game calls: [init] once, then [sendFsaEvent] with the event as JSON.
 */
public object UnityInstallReferrerClient {
    /**
     * FsaEventType values are read by FsaEventTypeDeserializer instead of Gson's reflection.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(FsaEventType::class.java, FsaEventTypeDeserializer())
        .create()

    @Volatile
    private var client: InstallReferrerClient? = null

    @JvmStatic
    public fun init(context: Context) {
        client = InstallReferrerClient(context)
    }

    @JvmStatic
    public fun sendFsaEvent(json: String, listener: FsaEventListener) {
        // Copying the volatile field into a local makes the rest of the call use one client, even
        // if init runs again meanwhile.
        val client = client
            ?: return listener.onFailure(InstallReferrerException.ClientNotCreated("Call init first"))
        val event = try {
            val dto = gson.fromJson(json, FsaEventDto::class.java)
            FsaEvent(PhoneNumber(dto.phoneNumber), dto.authToken, dto.eventType)
        } catch (e: Exception) {
            return listener.onFailure(e)
        }
        client.sendFsaEvent(event)
            .addOnSuccessListener { listener.onSuccess() }
            .addOnFailureListener(listener::onFailure)
    }
}
