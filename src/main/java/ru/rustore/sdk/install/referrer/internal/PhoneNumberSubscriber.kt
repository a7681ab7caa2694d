/*
 * Starts an asynchronous referrer request for a phone number and routes its result to handlers
 * bound to the controller. A Single built from ReferrerEmitter over the analytics tracker's event
 * source is limited to 15 seconds, replaced with ReferrerDefaults.fallback on failure, and run on
 * the io dispatcher. Its outcome goes to ReferrerSuccessHandler, or to ReferrerErrorHandler
 * together with the phone and token.
 */
package ru.rustore.sdk.install.referrer.internal

import java.util.concurrent.TimeUnit
import ru.rustore.sdk.install.referrer.model.PhoneNumber
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.onErrorReturn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.single.timeout

internal class PhoneNumberSubscriber(
    val repository: InstallReferrerController,
    val authToken: String
) : (PhoneNumber) -> Unit {
    override fun invoke(
        phone: PhoneNumber,
    ) {
        // The timeout comes before onErrorReturn, so a timed-out request is also replaced by the
        // fallback value.
        Single
            .create(
                ReferrerEmitter(
                    repository.analyticsTracker.eventSource
                )
            )
            .timeout(15, TimeUnit.SECONDS)
            .onErrorReturn(
                ReferrerDefaults.fallback
            )
            .subscribeOn(Dispatchers.io)
            .subscribe(
                onSuccess = ReferrerSuccessHandler(
                    repository
                ),
                onError = ReferrerErrorHandler(
                    repository,
                    phone,
                    authToken
                )
            )
    }
}
