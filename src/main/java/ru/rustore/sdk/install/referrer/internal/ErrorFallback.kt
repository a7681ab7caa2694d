/*
 * A failure handler that rethrows whatever it gets, so the error keeps going down the chain.
 */
package ru.rustore.sdk.install.referrer.internal

/**
 * Passes any error of the chain that it ends on to the subscriber, so a failed resend is reported
 * and the job rescheduled; [value] is not used.
 */
internal class ErrorFallback<T>(
    value: T
) : (Throwable) -> T {
    override fun invoke(error: Throwable): T = throw error
}
