/*
 * Holds a phone number, auth token and event type as one immutable value.
 */
package ru.rustore.unitysdk.installreferrer.model

import ru.rustore.sdk.install.referrer.model.FsaEventType

internal data class FsaEventDto(
    val phoneNumber: String,
    val authToken: String,
    val eventType: FsaEventType,
)
