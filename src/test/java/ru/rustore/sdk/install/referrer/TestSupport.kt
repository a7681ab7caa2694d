package ru.rustore.sdk.install.referrer

import android.os.Looper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.core.tasks.Task

/** Idles the paused main looper, where bound services connect, until [done] holds. */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
    while (!done()) {
        check(System.nanoTime() < deadline) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

class Outcome<T>(val result: T?, val error: Throwable?)

fun <T> Task<T>.await(): Outcome<T> {
    val outcome = AtomicReference<Outcome<T>>()
    addOnSuccessListener { outcome.set(Outcome(it, null)) }
    addOnFailureListener { outcome.set(Outcome(null, it)) }
    awaitMain { outcome.get() != null }
    return outcome.get()
}
