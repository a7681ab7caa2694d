// Stand-in for the maker's reactive library (not served): Single and the operators this project
// imports, on real threads.
package ru.rustore.sdk.reactive.single

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import ru.rustore.sdk.reactive.core.Disposable

/** Emits one value (which may be null) or one error to each subscriber. */
public class Single<T> private constructor(internal val source: (SingleEmitter<T>) -> Unit) {
    public companion object {
        public fun <T> create(source: (SingleEmitter<T>) -> Unit): Single<T> = Single(source)

        public fun <T> from(source: () -> T): Single<T> = Single { it.success(source()) }
    }
}

/** Takes the first result only; nothing reaches the subscriber after that or after [dispose]. */
public class SingleEmitter<T> internal constructor(
    private val onError: (Throwable) -> Unit,
    private val onSuccess: (T) -> Unit
) : Disposable {
    private val done = AtomicBoolean()

    public fun success(value: T) {
        if (done.compareAndSet(false, true)) onSuccess(value)
    }

    public fun error(error: Throwable) {
        if (done.compareAndSet(false, true)) onError(error)
    }

    override fun dispose(): Unit = done.set(true)
}

private val timer = Executors.newSingleThreadScheduledExecutor { runnable ->
    Thread(runnable, "rustore-timeout").apply { isDaemon = true }
}

public fun <T> Single<T>.subscribe(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit): Disposable {
    val emitter = SingleEmitter(onError, onSuccess)
    try {
        source(emitter)
    } catch (e: Throwable) {
        emitter.error(e)
    }
    return emitter
}

private fun <T, R> Single<T>.onValue(block: (T, SingleEmitter<R>) -> Unit): Single<R> = Single.create { emitter ->
    subscribe(emitter::error) { value ->
        try {
            block(value, emitter)
        } catch (e: Throwable) {
            emitter.error(e)
        }
    }
}

public fun <T, R> Single<T>.map(mapper: (T) -> R): Single<R> = onValue { value, emitter -> emitter.success(mapper(value)) }

public fun <T, R> Single<T>.flatMap(mapper: (T) -> Single<R>): Single<R> =
    onValue { value, emitter -> mapper(value).subscribe(emitter::error, emitter::success) }

public fun <T> Single<T>.doOnSuccess(action: (T) -> Unit): Single<T> = onValue { value, emitter ->
    action(value)
    emitter.success(value)
}

/** A fallback that throws passes its error on. */
public fun <T> Single<T>.onErrorReturn(fallback: (Throwable) -> T): Single<T> = Single.create { emitter ->
    subscribe({ error -> runCatching { fallback(error) }.fold(emitter::success, emitter::error) }, emitter::success)
}

public fun <T> Single<T>.subscribeOn(executor: Executor): Single<T> = Single.create { emitter ->
    executor.execute { subscribe(emitter::error, emitter::success) }
}

public fun <T> Single<T>.timeout(time: Long, unit: TimeUnit): Single<T> = Single.create { emitter ->
    val timeout = timer.schedule({ emitter.error(TimeoutException("No result in $time $unit")) }, time, unit)
    subscribe({ error ->
        timeout.cancel(false)
        emitter.error(error)
    }, { value ->
        timeout.cancel(false)
        emitter.success(value)
    })
}
