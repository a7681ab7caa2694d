/*
 * Returns the nullable referrer string from the source's provider, fetching again on every call.
 */
package ru.rustore.sdk.install.referrer.internal

internal class ReferrerSourceGetter(
    val referrerSource: ReferrerSource
) : () -> String? {
    override fun invoke() = referrerSource.provider.fetch()
}
