/*
 * Callback that the Unity bridge calls once per sendFsaEvent, with either success or the failure's
 * throwable.
 */
package ru.rustore.unitysdk.installreferrer

/** Implemented on the Unity side to learn how sending an FSA event ended. */
public interface FsaEventListener {
    public fun onSuccess()

    public fun onFailure(throwable: Throwable)
}
