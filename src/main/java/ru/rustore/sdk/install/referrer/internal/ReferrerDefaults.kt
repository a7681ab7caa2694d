/*
 * Holds a shared fallback that turns any referrer lookup error into null.
 */
package ru.rustore.sdk.install.referrer.internal

internal object ReferrerDefaults {
    /** No referrer, whatever the error. */
    val fallback: (Throwable) -> String? = { null }
}
