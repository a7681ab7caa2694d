// Stand-in for the maker's reactive library (not served).
package ru.rustore.sdk.reactive.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

public object Dispatchers {
    /** A pool of daemon threads for blocking work. */
    public val io: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "rustore-io").apply { isDaemon = true }
    }
}
