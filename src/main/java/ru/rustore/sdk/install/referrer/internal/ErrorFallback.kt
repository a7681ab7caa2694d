package ru.rustore.sdk.install.referrer.internal

/** Gives [value] for any error, so errors of the chain that it ends never reach the subscriber. */
internal class ErrorFallback<T>(
    private val value: T
) : (Throwable) -> T {
    override fun invoke(error: Throwable): T = value
}
