// Stand-in for the maker's core library (not served): the base exception of its SDKs.
package ru.rustore.sdk.core.exception

public open class RuStoreException(message: String) : RuntimeException(message)
