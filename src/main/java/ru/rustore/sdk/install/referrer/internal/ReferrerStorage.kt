/*
 * Persists one referrer as serializer JSON under a fixed key in private shared preferences. Each
 * save overwrites the last, and get parses the stored JSON back or gives null when nothing was
 * saved.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.Context
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto

/** Keeps the last referrer received from the store app. */
public class ReferrerStorage(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val serializer = InstallReferrerSerializer()

    fun save(referrer: InstallReferrerDto) {
        // apply writes in the background but updates the in-memory preferences at once, so a get
        // right after this call sees the new referrer.
        preferences.edit().putString(REFERRER_KEY, serializer.toJson(referrer)).apply()
    }

    fun get(): InstallReferrerDto? = preferences.getString(REFERRER_KEY, null)?.let(serializer::fromJson)

    private companion object {
        const val PREFERENCES_NAME = "ru.rustore.sdk.install.referrer"
        const val REFERRER_KEY = "install_referrer"
    }
}
