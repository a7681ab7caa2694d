/*
 * Forwards FSA event params to the store app's service and keeps a queue of unsent events in
 * private shared preferences, stored as one JSON array of flat string maps. Adding or removing
 * reads the whole stored array, changes the list and writes it back. Both are synchronized on the
 * instance, so two updates through the same sender cannot lose each other's change.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends FSA events to the store app and keeps the list of those that could not be sent, as one JSON
 * array string.
 */
public class EventSender(context: Context, private val provider: ReferrerProvider) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun send(params: Map<String, String>) {
        provider.send("FsaEvent", params)
    }

    /**
     * With nothing stored yet this gives an empty array, so the parser never sees null.
     */
    fun getPendingEvents(): String = preferences.getString(PENDING_EVENTS_KEY, null) ?: "[]"

    fun parsePendingEvents(json: String): List<Map<String, String>> {
        val array = JSONArray(json)
        return List(array.length()) { index ->
            val event = array.getJSONObject(index)
            // Every value is read as a string, so a stored object becomes a map from its keys to
            // their string values.
            event.keys().asSequence().associateWith(event::getString)
        }
    }

    private fun savePendingEvents(events: List<Map<String, String>>) {
        val json = JSONArray(events.map { JSONObject(it) }).toString()
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next read-modify-write sees this list.
        preferences.edit().putString(PENDING_EVENTS_KEY, json).apply()
    }

    @Synchronized
    fun addPendingEvent(params: Map<String, String>) {
        savePendingEvents(parsePendingEvents(getPendingEvents()) + params)
    }

    /** Removes the pending event at [index]; events added meanwhile stay. */
    @Synchronized
    fun removePendingEvent(index: Int) {
        savePendingEvents(parsePendingEvents(getPendingEvents()).filterIndexed { position, _ -> position != index })
    }

    private companion object {
        const val PREFERENCES_NAME = "ru.rustore.sdk.install.referrer.events"
        const val PENDING_EVENTS_KEY = "pending_events"
    }
}
