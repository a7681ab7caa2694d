// Stand-in for the maker's reactive library (not served).
package ru.rustore.sdk.reactive.core

public interface Disposable {
    public fun dispose()
}
