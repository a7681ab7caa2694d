// Stand-in for the maker's core library (not served): the Task members that this project calls.
package ru.rustore.sdk.core.tasks

/**
 * The result of work that completes once, with a value (which may be null) or an error. A listener
 * added after completion runs at once; the others run on the thread that completes the task.
 */
public class Task<T> private constructor() {
    private val listeners = mutableListOf<() -> Unit>()
    private var completed = false
    private var result: T? = null
    private var error: Throwable? = null

    public fun addOnSuccessListener(listener: (T?) -> Unit): Task<T> = on { if (error == null) listener(result) }

    public fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> = on { error?.let(listener) }

    public fun addOnCompletionListener(listener: (Throwable?) -> Unit): Task<T> = on { listener(error) }

    private fun on(listener: () -> Unit): Task<T> {
        synchronized(this) {
            if (!completed) {
                listeners += listener
                return this
            }
        }
        listener()
        return this
    }

    private fun complete(value: T?, failure: Throwable?) {
        val pending = synchronized(this) {
            if (completed) return
            completed = true
            result = value
            error = failure
            listeners.toList()
        }
        pending.forEach { it() }
    }

    public class ResultProvider<T> internal constructor(private val task: Task<T>) {
        public fun setTaskSuccessResult(result: T?): Unit = task.complete(result, null)

        public fun setTaskErrorResult(error: Throwable): Unit = task.complete(null, error)
    }

    public companion object {
        public fun <T> create(): Pair<Task<T>, ResultProvider<T>> = Task<T>().let { it to ResultProvider(it) }
    }
}
