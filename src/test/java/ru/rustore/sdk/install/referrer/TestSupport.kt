/*
 * Lets tests wait for asynchronous SDK work by repeatedly idling Robolectric's paused main looper.
 * awaitMain is the loop, Task.await collects one task outcome through it, and runJob starts a
 * JobService by hand and waits for jobFinished.
 */
package ru.rustore.sdk.install.referrer

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Looper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowJobService
import ru.rustore.sdk.core.tasks.Task

/** Idles the paused main looper, where bound services connect, until [done] holds. */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
    while (!done()) {
        // If done still fails after 30 seconds, check throws IllegalStateException and the test
        // fails.
        check(System.nanoTime() < deadline) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets work on other threads progress between idles.
        Thread.sleep(5)
    }
}

class Outcome<T>(val result: T?, val error: Throwable?)

fun <T> Task<T>.await(): Outcome<T> {
    val outcome = AtomicReference<Outcome<T>>()
    addOnSuccessListener { outcome.set(Outcome(it, null)) }
    addOnFailureListener { outcome.set(Outcome(null, it)) }
    /**
     * Whichever listener fires first sets the outcome, and the wait ends as soon as either has.
     */
    awaitMain { outcome.get() != null }
    return outcome.get()
}

/** Starts the job service as the JobScheduler would, and waits until it calls jobFinished. */
fun <S : JobService> runJob(serviceClass: Class<S>): ShadowJobService {
    val service = Robolectric.setupService(serviceClass)
    // The widest JobParameters constructor is invoked by reflection with 0 for int, false for
    // boolean and null for every other parameter. A parameter of another primitive type would get
    // null and make newInstance throw.
    val constructor = JobParameters::class.java.constructors.maxBy { it.parameterCount }
    val arguments: List<Any?> = constructor.parameterTypes.map { type ->
        when (type) {
            Int::class.java -> 0
            Boolean::class.java -> false
            else -> null
        }
    }
    service.onStartJob(constructor.newInstance(*arguments.toTypedArray()) as JobParameters)
    return shadowOf(service).also { shadow -> awaitMain { shadow.isJobFinished } }
}
